package com.mojang.blaze3d.opengl;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for Minecraft's OpenGL debug log: messages the driver reported, logged once a frame. */
public class GlDebug {
   private static final Logger LOGGER = LoggerFactory.getLogger(GlDebug.class);
   private final Queue<String> messages = new ConcurrentLinkedQueue<>();

   /** The driver's debug callback. */
   public void onDebugMessage(String message) {
      messages.add(message);
   }

   public void printDebugLog() {
      for (String message = messages.poll(); message != null; message = messages.poll()) {
         LOGGER.info("OpenGL debug message: {}", message);
      }
   }
}
