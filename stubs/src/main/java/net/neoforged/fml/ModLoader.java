// Stand-in for FML's ModLoader: constructs the installed mods once per JVM.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.neoforged.fml.loading.StandInAgent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    /** Entry classes of stand-in mods not found through a mods.toml (constructed first, like dependencies) → their mod id. */
    private static final Map<String, String> STAND_IN_MODS = Map.of("dev.thebluetaco.hostileskies.HostileSkies", "hostile_skies");
    /** Stand-in classes whose static initialisers register listeners → the mod id that must be loaded for them. */
    private static final Map<String, String> STAND_IN_INITS = Map.of("net.dries007.tfc.util.calendar.Calendars", "tfc",
            "dev.leo.sableplayerragdoll.SablePlayerRagdoll", "sable_player_ragdoll");
    private static boolean constructed;

    private ModLoader() { }

    /** Constructs every mod once per JVM: stand-in mods, then each @Mod class whose id is in its mods.toml. */
    public static synchronized void constructMods() {
        if (constructed) return;
        constructed = true;
        List<String> classes = new ArrayList<>();
        STAND_IN_MODS.forEach((name, id) -> { if (ModList.get().isLoaded(id)) classes.add(name); });
        for (StandInAgent.ModFile file : StandInAgent.modFiles()) classes.addAll(findModClasses(file));
        for (String name : classes) {
            try {
                // Only a no-argument constructor is used; NeoForge also passes IEventBus,
                // ModContainer or Dist to mod constructors declaring them.
                Class.forName(name, true, ClassLoader.getSystemClassLoader()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod class " + name, e);
            }
        }
    }

    /** Initialises the stand-in classes that register their own listeners (e.g. the TFC calendar). */
    public static void initStandIns() {
        for (var init : STAND_IN_INITS.entrySet()) {
            if (!ModList.get().isLoaded(init.getValue())) continue;
            try {
                Class.forName(init.getKey(), true, ClassLoader.getSystemClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Classes of the mod file holding this mods.toml whose @Mod id is listed in it, read with ASM without loading them. */
    private static List<String> findModClasses(StandInAgent.ModFile file) {
        List<String> found = new ArrayList<>();
        try {
            if (file.toml().getProtocol().equals("jar")) {
                JarURLConnection connection = (JarURLConnection) file.toml().openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    for (var entry : jar.stream().filter(e -> e.getName().endsWith(".class")).toList()) {
                        try (InputStream in = jar.getInputStream(entry)) { check(in.readAllBytes(), file, found); }
                    }
                }
            } else {
                Path root = Path.of(file.toml().toURI()).getParent().getParent();
                try (Stream<Path> paths = Files.walk(root)) {
                    for (Path p : paths.filter(p -> p.toString().endsWith(".class")).toList()) check(Files.readAllBytes(p), file, found);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void check(byte[] bytes, StandInAgent.ModFile file, List<String> found) {
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals("Lnet/neoforged/fml/common/Mod;")) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if (name.equals("value") && file.modIds().contains(value)) found.add(reader.getClassName().replace('/', '.'));
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
