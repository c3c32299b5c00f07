// Stand-in for Minecraft's PoseStack: a stack of model transforms used while rendering.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    public void pushPose() { stack.push(new Matrix4f(stack.peek())); }
    /**
     * Unlike Minecraft, the last pose stays.
     */
    public void popPose() { if (stack.size() > 1) stack.pop(); }
    public void translate(double x, double y, double z) { stack.peek().translate((float) x, (float) y, (float) z); }
    /** The current transform. */
    public Matrix4f pose() { return stack.peek(); }
}
