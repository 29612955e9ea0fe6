/**
 * Stand-in (stubs/) for the Cocos2d-x game view: a plain view that takes the touches, with no GL
 * surface behind it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
