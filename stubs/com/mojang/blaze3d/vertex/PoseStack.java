// Stand-in for Minecraft's PoseStack (the renderer is not rebuilt): a stack of rotations, pushed and popped.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Quaternionf> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Quaternionf());
    }

    public void pushPose() { stack.push(new Quaternionf(stack.peek())); }

    public void popPose() { stack.pop(); }

    public void mulPose(Quaternionf rotation) { stack.peek().mul(rotation); }

    /** The rotation on top of the stack. */
    public Quaternionf last() { return stack.peek(); }

    /** Whether only the root pose is left, as the game's clear() answers. */
    public boolean clear() { return stack.size() == 1; }
}
