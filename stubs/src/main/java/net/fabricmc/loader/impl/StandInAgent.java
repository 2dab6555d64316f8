package net.fabricmc.loader.impl;

import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Fabric Loader's launcher, as a Java agent: boots the real Sponge Mixin with every
 * mixin config that a fabric.mod.json on the class path names, then runs each class the game
 * loads through Mixin's transformer.
 */
public final class StandInAgent {
   private static final String[] EXCLUDED = {
      "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/", "com/google/",
      "com/llamalad7/", "net/fabricmc/loader/", "org/junit/", "org/apache/maven/", "org/opentest4j/",
      "org/apiguardian/", "org/apache/logging/", "org/slf4j/", "org/lwjgl/", "org/joml/"
   };
   private static final Set<String> APPLIED = ConcurrentHashMap.newKeySet();
   private static IMixinTransformer transformer;
   private static int configured;
   private static volatile int failed;

   private StandInAgent() {
   }

   public static void premain(String args, Instrumentation instrumentation) throws Exception {
      MixinBootstrap.init();
      for (JsonObject mod : FabricLoader.getInstance().getMods()) {
         if (!mod.has("mixins")) continue;
         for (JsonElement entry : mod.getAsJsonArray("mixins")) {
            // Only the config name is read from an object entry, so its environment is ignored and
            // every config is added; Fabric Loader skips configs whose environment does not match
            // the running side.
            String config = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
            Mixins.addConfiguration(config);
            configured += countMixins(config);
         }
      }
      MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
      transformer = StandInMixinService.transformerFactory.createTransformer();
      MixinExtrasBootstrap.init();
      // Mixin applies nothing before it reaches the DEFAULT phase; loaders move it there this way.
      Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
      gotoPhase.setAccessible(true);
      gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
      gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
      instrumentation.addTransformer(new ClassFileTransformer() {
         @Override
         public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            // Every class from a non-null loader outside these prefixes passes through Mixin here,
            // whereas Fabric Loader transforms the classes that its own class loader defines.
            return loader == null || className == null || Arrays.stream(EXCLUDED).anyMatch(className::startsWith)
               ? null : StandInAgent.transform(className.replace('/', '.'), bytes);
         }
      });
      log("Mixin " + MixinBootstrap.VERSION + " ready with " + configured + " mixins");
   }

   private static int countMixins(String config) throws Exception {
      try (InputStreamReader reader = new InputStreamReader(ClassLoader.getSystemResourceAsStream(config), StandardCharsets.UTF_8)) {
         JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
         int count = 0;
         for (String side : new String[]{"mixins", "client"}) {
            if (json.has(side)) count += json.getAsJsonArray(side).size();
         }
         return count;
      }
   }

   private static byte[] transform(String name, byte[] bytes) {
      try {
         byte[] result = transformer.transformClassBytes(name, name, bytes);
         if (result != bytes) {
            // Mixin marks each member it merged with the name of the mixin it came from.
            ClassNode node = new ClassNode();
            new ClassReader(result).accept(node, ClassReader.SKIP_CODE);
            List<List<AnnotationNode>> annotations = new ArrayList<>();
            node.methods.forEach(m -> annotations.add(m.visibleAnnotations));
            node.fields.forEach(f -> annotations.add(f.visibleAnnotations));
            for (List<AnnotationNode> list : annotations) {
               for (AnnotationNode annotation : list != null ? list : List.<AnnotationNode>of()) {
                  if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;")) continue;
                  String mixin = (String) annotation.values.get(annotation.values.indexOf("mixin") + 1);
                  if (APPLIED.add(mixin)) log("applied " + mixin + " to " + name);
               }
            }
         }
         return result;
      } catch (Throwable t) {
         // The JVM drops whatever a transformer throws, so it is printed here.
         failed++;
         log("FAILED to transform " + name + ": " + t);
         t.printStackTrace();
         // Returning null lets the class load without its mixins, whereas under Fabric Loader the
         // class fails to load when the mixin transformer throws.
         return null;
      }
   }

   /** Loads every class a mixin targets that the game has not loaded yet, then reports. */
   public static void audit() {
      MixinEnvironment.getCurrentEnvironment().audit();
      log(APPLIED.size() + " of " + configured + " mixins applied, " + failed + " failed");
   }

   private static void log(String message) {
      System.out.println("[Loader] " + message);
   }
}
