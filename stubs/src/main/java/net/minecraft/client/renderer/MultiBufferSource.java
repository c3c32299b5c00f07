// Stand-in for Minecraft's MultiBufferSource: render buffers by render type, with a recording one for tests.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;

public interface MultiBufferSource {
    VertexConsumer getBuffer(String renderType);

    /** Records everything drawn, as "renderType: what", in order. */
    class Recording implements MultiBufferSource {
        private final List<String> drawn = new ArrayList<>();

        @Override public VertexConsumer getBuffer(String renderType) { return what -> drawn.add(renderType + ": " + what); }
        public List<String> drawn() { return drawn; }
    }
}
