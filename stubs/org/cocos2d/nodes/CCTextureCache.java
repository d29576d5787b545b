// Stand-in for cocos2d-android (not served by any registry): textures decoded from the activity's
// assets, cached by path.
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
    private static final CCTextureCache shared = new CCTextureCache();
    private final Map<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

    public static CCTextureCache sharedTextureCache() {
        return shared;
    }

    public CCTexture2D addImage(String path) {
        CCTexture2D texture = textures.get(path);
        if (texture == null) {
            try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(path)) {
                texture = new CCTexture2D();
                texture.initWithImage(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                throw new IllegalArgumentException("no image at assets/" + path, e);
            }
            textures.put(path, texture);
        }
        return texture;
    }

    public void removeTexture(CCTexture2D texture) {
        textures.values().remove(texture);
    }

    public void removeAllTextures() {
        textures.clear();
    }

    /** Drops the textures that no sprite of the running scene shows. */
    public void removeUnusedTextures() {
        Set<CCTexture2D> used = new HashSet<CCTexture2D>();
        for (CCNode node : CCDirector.sharedDirector().runningNodes()) {
            if (node instanceof CCSprite)
                used.add(((CCSprite) node).getTexture());
        }
        textures.values().retainAll(used);
    }
}
