/*
 * Looks up, through reflection, the depth texture that Iris keeps without translucent geometry and
 * returns its texture id, or the caller's fallback id when any link is missing. select walks from
 * the pipeline manager to the active pipeline, its render targets, the depth texture and finally
 * the id. It caches each resolved Method or Field in a static so later calls only invoke them.
 * isReady reports whether the most recent select produced the opaque texture. fail routes every
 * failure back to the fallback.
 */
package dev.whiteout.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Resolves Iris's opaque-only depth texture (without translucents) via reflection. */
public final class OpaqueDepthSelector {
    private static Method managerMethod;
    private static Method pipelineMethod;
    private static Method depthMethod;
    private static Method textureMethod;
    private static Field targetsField;
    /**
     * Set before the Iris lookup runs, so a failed Class.forName is not retried. Later calls then
     * reach managerMethod.invoke with a null method, and the catch turns that into the fallback.
     */
    private static boolean initialized;
    /**
     * Latches after the first failure, so only one warning is printed for the whole run, whatever
     * the reason for later failures.
     */
    private static boolean warningLogged;
    /**
     * Result of the latest select call; both fail and the start of select reset it, so it is true
     * only right after a successful lookup.
     */
    private static boolean lastOpaque;

    private OpaqueDepthSelector() {
    }

    public static boolean isReady() {
        return lastOpaque;
    }

    /** Returns an Iris no-translucent depth texture when available. */
    public static int select(int fallbackId) {
        // Cleared first so that every early return and every caught exception leaves isReady
        // false.
        lastOpaque = false;
        try {
            // Without a shader pack the fallback is returned quietly, without the warning.
            if (!WinterEffect.shaderPack()) return fallbackId;
            if (!initialized) {
                initialized = true;
                Class<?> irisClass = Class.forName("net.irisshaders.iris.Iris");
                managerMethod = irisClass.getMethod("getPipelineManager");
            }

            Object manager = managerMethod.invoke(null);
            if (manager == null) return fail(fallbackId, "Iris pipeline manager not initialized");
            if (pipelineMethod == null) {
                pipelineMethod = manager.getClass().getMethod("getPipelineNullable");
            }

            Object pipeline = pipelineMethod.invoke(manager);
            if (pipeline == null) return fail(fallbackId, "No active Iris rendering pipeline");
            // Compared by class name so no Iris type has to be linked at compile time; any other
            // pipeline class goes to the fallback.
            if (!pipeline.getClass().getName().equals("net.irisshaders.iris.pipeline.IrisRenderingPipeline")) {
                return fail(fallbackId, "Unsupported Iris rendering pipeline: " + pipeline.getClass().getName());
            }

            if (targetsField == null) {
                // getDeclaredField is needed because the field is looked up on the pipeline's own
                // class and made accessible, unlike the public methods found with getMethod.
                targetsField = pipeline.getClass().getDeclaredField("renderTargets");
                targetsField.setAccessible(true);
            }
            Object targets = targetsField.get(pipeline);
            if (targets == null) return fail(fallbackId, "No Iris rendering targets");

            if (depthMethod == null) {
                depthMethod = targets.getClass().getMethod("getDepthTextureNoTranslucents");
            }
            Object depth = depthMethod.invoke(targets);
            if (depth == null) return fail(fallbackId, "No Iris opaque depth texture");

            if (textureMethod == null) {
                textureMethod = depth.getClass().getMethod("getTextureId");
            }
            Object texture = textureMethod.invoke(depth);
            // Only a boxed Integer above zero counts; a zero or negative id, or any other return
            // type, falls through to the invalid-id failure.
            if (texture instanceof Integer id && id > 0) {
                lastOpaque = true;
                return id;
            }
            return fail(fallbackId, "Invalid Iris opaque depth texture id");
        } catch (ReflectiveOperationException | RuntimeException e) {
            return fail(fallbackId, "Iris opaque depth reflection unavailable: " + e);
        }
    }

    /**
     * Prints the reason only on the first failure, clears lastOpaque and hands back the caller's
     * id unchanged.
     */
    private static int fail(int fallbackId, String reason) {
        if (!warningLogged) {
            warningLogged = true;
            System.err.println("[Whiteout/Fog] WARNING: " + reason
                    + ". Opaque depth fallback is not equivalent under BSL. 3D snow will be disabled to avoid geometry leaks.");
        }
        lastOpaque = false;
        return fallbackId;
    }
}
