// Stand-in for Minecraft's VertexConsumer: a render buffer; here something is drawn into it by name.
package com.mojang.blaze3d.vertex;

@FunctionalInterface
public interface VertexConsumer {
    void draw(String what);
}
