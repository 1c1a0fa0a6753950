// Stand-in for Minecraft's Bootstrap: registers the vanilla things once, in order; finds data files on the class path.
package net.minecraft.server;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarFile;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    /** Loads the vanilla classes that register sounds, blocks, items, particles, effects, attributes, entity types. */
    public static synchronized void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        for (String name : new String[] {"sounds.SoundEvents", "world.level.block.Blocks", "world.item.Items",
                "core.particles.ParticleTypes", "world.effect.MobEffects", "world.entity.ai.attributes.Attributes",
                "world.entity.EntityType"}) {
            try {
                Class.forName("net.minecraft." + name);
            } catch (ClassNotFoundException e) {
                // not part of this stand-in
            }
        }
    }

    /** host-side: the class path resources under {@code top} whose path matches {@code regex}, by path. */
    public static Map<String, URL> findResources(String top, String regex) {
        Map<String, URL> found = new TreeMap<>();
        try {
            for (URL url : Collections.list(Bootstrap.class.getClassLoader().getResources(top))) {
                if ("file".equals(url.getProtocol())) {
                    File dir = new File(url.toURI());
                    walk(dir.getParentFile().toURI(), dir, regex, found);
                } else if ("jar".equals(url.getProtocol())) {
                    String jar = url.getPath().substring(5, url.getPath().indexOf('!'));
                    try (JarFile f = new JarFile(new File(new URL("file:" + jar).toURI()))) {
                        for (String e : Collections.list(f.entries()).stream().map(Object::toString).toList()) {
                            if (e.matches(regex)) {
                                found.putIfAbsent(e, new URL("jar:file:" + jar + "!/" + e));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not list " + top + " on the class path", e);
        }
        return found;
    }

    private static void walk(URI root, File f, String regex, Map<String, URL> found) throws Exception {
        File[] list = f.listFiles();
        String path = root.relativize(f.toURI()).getPath();
        if (list == null && path.matches(regex)) {
            found.putIfAbsent(path, f.toURI().toURL());
        }
        for (File c : list == null ? new File[0] : list) {
            walk(root, c, regex, found);
        }
    }
}
