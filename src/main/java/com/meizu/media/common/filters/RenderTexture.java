package com.meizu.media.common.filters;

/**
 * A GL texture a ShaderProgram samples from: its binding target (such as GL_TEXTURE_2D) and name.
 */
public class RenderTexture {
    private final int mTarget;
    private final int mTexture;

    public RenderTexture(int target, int texture) {
        mTarget = target;
        mTexture = texture;
    }

    public int getTarget() {
        return mTarget;
    }

    public int getTexture() {
        return mTexture;
    }
}
