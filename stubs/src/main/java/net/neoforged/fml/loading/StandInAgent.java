// Stand-in for FML's loader: a Java agent that reads mods.toml files and applies the mods' mixins with the real Mixin.
package net.neoforged.fml.loading;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class StandInAgent {
    /** One META-INF/neoforge.mods.toml: where it was found, its mod ids and its mixin configs. */
    public record ModFile(URL toml, List<String> modIds, List<String> mixinConfigs) { }

    private static final String[] SKIPPED = {"org.spongepowered.", "com.llamalad7.", "org.objectweb.asm.", "java.", "jdk.", "sun.",
            "com.sun.", "net.neoforged.fml.loading."};
    private static List<ModFile> modFiles;

    private StandInAgent() { }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        for (ModFile file : modFiles()) file.mixinConfigs().forEach(Mixins::addConfiguration);
        // gotoPhase is not public: launchers reach it through reflection.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (internalName == null || loader == null) return null;
                String name = internalName.replace('/', '.');
                for (String prefix : SKIPPED) if (name.startsWith(prefix)) return null;
                try {
                    byte[] out = StandInMixinService.transformer().transformClassBytes(name, name, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // The JVM drops exceptions of transformers silently: make a failed mixin visible.
                    System.err.println("[StandInAgent] Mixin failed on " + name + ": " + t);
                    t.printStackTrace();
                    throw t;
                }
            }
        });
    }

    /** Every META-INF/neoforge.mods.toml on the class path, read once. */
    public static synchronized List<ModFile> modFiles() {
        if (modFiles != null) return modFiles;
        List<ModFile> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                List<String> ids = new ArrayList<>(), configs = new ArrayList<>();
                String section = "";
                try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    // Lines are matched one at a time instead of being parsed as TOML: only a line
                    // starting with modId under [[mods]] or with config under [[mixins]] is kept,
                    // and value() takes the text after the first '=', cut at the closing quote
                    // when quoted, so modId = "tacz" gives tacz.
                    for (String line; (line = in.readLine()) != null; ) {
                        line = line.strip();
                        if (line.startsWith("[")) section = line;
                        else if (section.equals("[[mods]]") && line.startsWith("modId")) ids.add(value(line));
                        else if (section.equals("[[mixins]]") && line.startsWith("config")) configs.add(value(line));
                    }
                }
                files.add(new ModFile(url, List.copyOf(ids), List.copyOf(configs)));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read mods.toml files", e);
        }
        return modFiles = List.copyOf(files);
    }

    private static String value(String line) {
        String v = line.substring(line.indexOf('=') + 1).strip();
        return v.startsWith("\"") ? v.substring(1, v.indexOf('"', 1)) : v;
    }
}
