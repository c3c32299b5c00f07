// Stand-in for NeoForge's BlockCapability: a named capability that blocks expose through registered providers.
package net.neoforged.neoforge.capabilities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    /** Answers the capability for one block, or null when that block does not offer it. */
    @FunctionalInterface
    public interface Provider<T, C> { T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context); }

    private final ResourceLocation name;
    private final List<Provider<T, C>> providers = new CopyOnWriteArrayList<>();

    private BlockCapability(ResourceLocation name) { this.name = name; }

    /**
     * Always new, type and context unused; NeoForge returns the capability already created under
     * that name.
     */
    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> type, Class<C> context) { return new BlockCapability<>(name); }

    public ResourceLocation name() { return name; }

    /** Registers a provider (what RegisterCapabilitiesEvent does in the game). */
    public void registerProvider(Provider<T, C> provider) { providers.add(provider); }

    /** First non-null answer of the registered providers, or null. */
    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        for (Provider<T, C> provider : providers) {
            T value = provider.getCapability(level, pos, state, blockEntity, context);
            if (value != null) return value;
        }
        return null;
    }
}
