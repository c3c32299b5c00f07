// Stand-in for the ragdoll mod's assembly helper: links each ragdoll limb sub-level to its root sub-level.
package dev.leo.sableplayerragdoll.physics;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RagdollAssemblyHelper {
    private static final Map<UUID, UUID> ROOTS = new ConcurrentHashMap<>();

    private RagdollAssemblyHelper() { }

    public static void link(UUID part, UUID root) { ROOTS.put(part, root); }
    /** The root sub-level id of a ragdoll part (a root links to itself), or null when not a ragdoll. */
    public static UUID linkedRoot(UUID part) { return ROOTS.get(part); }
}
