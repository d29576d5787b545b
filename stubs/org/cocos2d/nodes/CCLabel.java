// Stand-in for cocos2d-android (not served by any registry): a text sprite, sized as its text
// measures at the font size. It draws nothing.
package org.cocos2d.nodes;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.cocos2d.types.CGRect;

public class CCLabel extends CCSprite {
    private final Paint paint = new Paint();
    private String string;

    private CCLabel(String string, String fontName, float size) {
        super(null);
        this.string = string;
        paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        paint.setTextSize(size);
    }

    public static CCLabel makeLabel(String string, String fontName, float size) {
        return new CCLabel(string, fontName, size);
    }

    public void setString(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    @Override
    public CGRect getTextureRect() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return CGRect.make(0, 0, paint.measureText(string), metrics.descent - metrics.ascent);
    }
}
