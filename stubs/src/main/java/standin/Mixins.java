// Stand-in for the Mixin runtime's part in Forge (the host can't be had here): only what the mod uses.
package standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reads the mixin configs that manifests name (MixinConfigs) and, for each @Inject at HEAD of the
 * mixins they list, calls the handler when a target class runs the method it names. The target
 * calls injectHead itself at the head of that method, where the real runtime would weave the call.
 */
public final class Mixins {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final List<Injection> INJECTIONS = new ArrayList<>();

    private record Injection(String target, String method, Object mixin, Method handler) {
    }

    private Mixins() {
    }

    public static void registerConfigs(ClassLoader loader) throws Exception {
        for (URL manifest : Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream in = manifest.openStream()) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                for (String config : configs == null ? new String[0] : configs.split(",")) {
                    registerConfig(loader, config.trim());
                }
            }
        }
    }

    private static void registerConfig(ClassLoader loader, String name) throws Exception {
        JsonObject config;
        try (InputStream in = loader.getResourceAsStream(name)) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String mixinPackage = config.get("package").getAsString();
        for (String side : new String[] {"mixins", "client"}) {
            if (config.has(side)) {
                for (JsonElement mixin : config.getAsJsonArray(side)) {
                    registerMixin(loader, mixinPackage + "." + mixin.getAsString());
                }
            }
        }
    }

    private static void registerMixin(ClassLoader loader, String className) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        AnnotationNode mixinAnnotation = annotation(node.visibleAnnotations, node.invisibleAnnotations, MIXIN);
        List<Object> targets = new ArrayList<>(values(mixinAnnotation, "targets"));
        for (Object type : values(mixinAnnotation, "value")) {
            targets.add(((Type) type).getInternalName());
        }
        Class<?> mixinClass = Class.forName(className, true, loader);
        // The mixin class is instantiated and its handlers run on that instance, unlike the Mixin
        // runtime, which merges each handler into the target class so it runs with the target as
        // this.
        Object mixin = mixinClass.getDeclaredConstructor().newInstance();
        for (MethodNode method : node.methods) {
            AnnotationNode inject = annotation(method.visibleAnnotations, method.invisibleAnnotations, INJECT);
            if (inject == null) {
                continue;
            }
            for (Object at : values(inject, "at")) {
                // Any @At other than HEAD is rejected here, where the Mixin runtime serves many
                // injection points.
                if (!"HEAD".equals(values((AnnotationNode) at, "value").get(0))) {
                    throw new IllegalStateException(className + "." + method.name + ": only @At(\"HEAD\") is served");
                }
            }
            Method handler = Arrays.stream(mixinClass.getDeclaredMethods())
                .filter(m -> m.getName().equals(method.name) && Type.getMethodDescriptor(m).equals(method.desc))
                .findFirst().orElseThrow();
            handler.setAccessible(true);
            for (Object target : targets) {
                for (Object selector : values(inject, "method")) {
                    INJECTIONS.add(new Injection(((String) target).replace('.', '/'), (String) selector, mixin, handler));
                }
            }
        }
    }

    private static AnnotationNode annotation(List<AnnotationNode> visible, List<AnnotationNode> invisible,
                                             String descriptor) {
        for (List<AnnotationNode> list : Arrays.asList(visible, invisible)) {
            for (AnnotationNode annotation : list == null ? List.<AnnotationNode>of() : list) {
                if (annotation.desc.equals(descriptor)) {
                    return annotation;
                }
            }
        }
        return null;
    }

    /** An annotation value as a list (a single value becomes a list of one). */
    private static List<?> values(AnnotationNode annotation, String name) {
        for (int i = 0; annotation != null && annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) {
                Object value = annotation.values.get(i + 1);
                return value instanceof List<?> list ? list : List.of(value);
            }
        }
        return List.of();
    }

    /**
     * Runs the HEAD injections aimed at this method of the target's class, with the method's
     * arguments and a new CallbackInfo. method is the name followed by the descriptor.
     */
    public static void injectHead(Object target, String method, Object... arguments) {
        String targetName = target.getClass().getName().replace('.', '/');
        for (Injection injection : INJECTIONS) {
            if (injection.target.equals(targetName)
                    && (injection.method.equals(method) || method.startsWith(injection.method + "("))) {
                Object[] withInfo = Arrays.copyOf(arguments, arguments.length + 1);
                // cancellable is always false here, whatever the @Inject says, where the Mixin
                // runtime takes it from the annotation.
                withInfo[arguments.length] = new CallbackInfo(method.substring(0, method.indexOf('(')), false);
                try {
                    injection.handler.invoke(injection.mixin, withInfo);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
