/*
 * Renders falling snow as one instanced draw of camera-facing quads, with a shader that also
 * samples a 64×64 float texture of roof heights around the camera. capture() reads the camera
 * position and rotation from the render context each frame and publishes them under a lock; draw()
 * does nothing until a capture has set cameraReady. draw() builds its GL objects on first use,
 * saves the GL state it touches, refreshes the roof cache through reflection into the client
 * world, advances the drift offsets, sets uniforms and issues the draw, then restores the saved
 * state in a finally block. Any throwable there sets failed and stops all later draws until
 * reset() deletes the GL objects and clears the caches.
 */
package dev.whiteout.client;

import com.mojang.blaze3d.platform.GlStateManager;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL33;

public final class SnowRenderer {
    /**
     * Side length of the roof grid: one cell per block column, 64 × 64 = 4096 cells centred on the
     * camera.
     */
    private static final int W = 64;
    /**
     * Height stored for any column that has not been sampled yet or whose lookup failed; it is
     * uploaded to the texture unchanged.
     */
    private static final float UNKNOWN_ROOF = 4096.0f;
    /**
     * Row-major by Z then X: index = row * W + column, and the cell's world column is (mapStartX +
     * column, mapStartZ + row).
     */
    private static final float[] roofs = new float[W * W];
    // World-anchored roof cache: a camera step slides the surviving height
    // samples so only newly revealed columns wait for the bounded scanner.
    private static final long[] keys = new long[roofs.length];
    /**
     * World tick of each cell's last sample; Long.MIN_VALUE marks a cell that has never been
     * sampled.
     */
    private static final long[] refreshTicks = new long[roofs.length];
    /**
     * Guards the camera fields written by capture() and the roof cache that updateRoofs() reads
     * and rewrites.
     */
    private static final Object lock = new Object();

    /**
     * Volatile because draw() reads it without taking the lock.
     */
    private static volatile boolean cameraReady;

    private static Object world;
    private static double cameraX;
    private static double cameraY;
    private static double cameraZ;
    /**
     * Camera basis vectors: the world X, Y and Z axes rotated by the camera quaternion; capture()
     * replaces the whole arrays, so a reader holding one never sees it half written.
     */
    private static float[] right = {1f, 0f, 0f};
    private static float[] up = {0f, 1f, 0f};
    private static float[] back = {0f, 0f, 1f};

    private static int program;
    private static int vao;
    private static int heightTexture;
    private static int vertexBuffer;
    /**
     * Whether sampler objects can be bound; when true, draw() saves and restores the sampler on
     * texture unit 3 around its own use.
     */
    private static boolean samplerObjects;
    private static boolean failed;
    private static boolean warned;

    /**
     * Long.MIN_VALUE differs from any real tick, so the first updateRoofs() call after a reset or
     * a world change always samples.
     */
    private static long lastTick = Long.MIN_VALUE;
    private static long lastRoofNanos;
    private static final FloatBuffer roofBuffer = ByteBuffer.allocateDirect(W * W * Float.BYTES)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private static final FloatBuffer projectionBuffer = ByteBuffer.allocateDirect(16 * Float.BYTES)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * Reflected no-arg methods, cached per runtime class under the primary name even when the
     * fallback name was the one found.
     */
    private static final Map<Class<?>, Map<String, Method>> methods = new HashMap<>();
    /**
     * Uniform locations for the current program; reset() clears it because the locations belong to
     * the deleted program.
     */
    private static final Map<String, Integer> uniforms = new HashMap<>();
    private static Method clientInstance;
    private static Method contextCamera;
    private static Method projectionGet;
    private static Field clientWorld;
    private static Field clientOptions;
    private static Class<?> projectionType;
    private static boolean clientLookupFailed;
    private static boolean samplerChecked;

    /**
     * Scratch copies of the three cell arrays, used when the window shifts because source and
     * destination cells overlap.
     */
    private static final float[] oldRoofs = new float[W * W];
    private static final long[] oldKeys = new long[keys.length];
    private static final long[] oldTicks = new long[refreshTicks.length];
    /**
     * Round-robin position of the bounded roof scanner across all 4096 cells.
     */
    private static int updateCursor;
    /**
     * World X and Z of cell (0, 0); uMapStartRel sends them to the shader relative to the camera.
     */
    private static int mapStartX;
    private static int mapStartZ;
    /**
     * Set whenever roofs changes; draw() then uploads the whole array and clears the flag.
     */
    private static boolean mapDirty = true;

    private static long lastNanos = System.nanoTime();
    /**
     * Accumulated drift of the particle grid in world units, plus a looping time value for the
     * shader.
     */
    private static double shiftX;
    private static double shiftY;
    private static double shiftZ;
    private static double phase;
    /**
     * Snow amount eased towards WeatherState.snow so density changes fade in rather than jumping.
     */
    private static float weatherSmoothed;

    private static Method getTopY;
    private static Method getBottomY;
    private static Method permeable;
    private static Constructor<?> blockPosCtor;
    private static Object heightmapType;
    /**
     * World whose class the cached world handles were resolved against.
     */
    private static Object reflectedWorld;

    static {
        // Start with every cell empty so the first sampling passes treat all of them as newly
        // entering.
        Arrays.fill(keys, Long.MIN_VALUE);
        Arrays.fill(roofs, UNKNOWN_ROOF);
        Arrays.fill(refreshTicks, Long.MIN_VALUE);
    }

    private SnowRenderer() {
    }

    /**
     * Finds a public no-arg method by its primary name, or by the fallback if that is missing. If
     * neither exists, the NoSuchMethodException from the fallback lookup propagates. Errors thrown
     * by the target reach the caller wrapped by Method.invoke.
     */
    private static Object call(Object target, String primary, String fallback) throws Exception {
        Map<String, Method> cache = methods.computeIfAbsent(target.getClass(), type -> new HashMap<>());
        Method method = cache.get(primary);
        if (method == null) {
            try {
                method = target.getClass().getMethod(primary);
            } catch (NoSuchMethodException ignored) {
                method = target.getClass().getMethod(fallback);
            }
            cache.put(primary, method);
        }
        return method.invoke(target);
    }

    /**
     * The result must be a Number; anything else fails with a ClassCastException.
     */
    private static double value(Object target, String primary, String fallback) throws Exception {
        return ((Number) call(target, primary, fallback)).doubleValue();
    }

    /**
     * Rotates vector v by a unit quaternion using t = 2(q × v) and v' = v + w·t + q × t. For
     * example, rotating (1,0,0) by (0, 0.7071, 0, 0.7071), a quarter turn about Y, gives t = (0,
     * 0, -1.414) and a result of (0, 0, -1). The formula holds only for normalized quaternions, so
     * capture() normalizes first.
     */
    private static double[] rotate(double x, double y, double z,
                                   double qx, double qy, double qz, double qw) {
        double tx = 2 * (qy * z - qz * y);
        double ty = 2 * (qz * x - qx * z);
        double tz = 2 * (qx * y - qy * x);
        return new double[] {
                x + qw * tx + (qy * tz - qz * ty),
                y + qw * ty + (qz * tx - qx * tz),
                z + qw * tz + (qx * ty - qy * tx)
        };
    }

    /**
     * Single-precision copy of the rotated axis, in the form setVec3 uploads.
     */
    private static float[] basis(double x, double y, double z,
                                 double qx, double qy, double qz, double qw) {
        double[] v = rotate(x, y, z, qx, qy, qz, qw);
        return new float[] {(float) v[0], (float) v[1], (float) v[2]};
    }

    /**
     * Must run each frame before draw(), because draw() returns early unless cameraReady is true.
     * A null context, a null camera, a near-zero quaternion or a non-finite position clears the
     * flag rather than leaving the previous frame's camera in place.
     */
    public static void capture(Object context) {
        if (context == null) {
            cameraReady = false;
            return;
        }
        try {
            // The camera accessor is resolved once and reused for every later context.
            if (contextCamera == null) {
                Class<?> type = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext");
                contextCamera = type.getMethod("camera");
            }
            Object camera = contextCamera.invoke(context);
            if (camera == null) {
                cameraReady = false;
                return;
            }
            Object position = call(camera, "getPos", "method_19326");
            Object quaternion = call(camera, "getRotation", "method_23767");
            double x = value(position, "getX", "method_10216");
            double y = value(position, "getY", "method_10214");
            double z = value(position, "getZ", "method_10215");
            double qx = value(quaternion, "x", "x");
            double qy = value(quaternion, "y", "y");
            double qz = value(quaternion, "z", "z");
            double qw = value(quaternion, "w", "w");
            double length = Math.sqrt(qx * qx + qy * qy + qz * qz + qw * qw);
            // NaN or infinity in any coordinate makes the sum non-finite. A quaternion shorter
            // than 1e-5 cannot be normalized reliably.
            if (length < 1e-5 || !Double.isFinite(x + y + z)) {
                cameraReady = false;
                return;
            }
            qx /= length;
            qy /= length;
            qz /= length;
            qw /= length;
            // The basis is computed outside the lock, and all six fields are then published
            // together so that draw() never sees a position from one frame mixed with axes from
            // another.
            float[] r = basis(1, 0, 0, qx, qy, qz, qw);
            float[] u = basis(0, 1, 0, qx, qy, qz, qw);
            float[] b = basis(0, 0, 1, qx, qy, qz, qw);
            synchronized (lock) {
                cameraX = x;
                cameraY = y;
                cameraZ = z;
                right = r;
                up = u;
                back = b;
                cameraReady = true;
            }
        } catch (Exception error) {
            cameraReady = false;
            // Only one warning is printed; warned is shared with updateRoofs() and is cleared only
            // by reset().
            if (!warned) {
                warned = true;
                System.err.println("[Whiteout/Snow] Camera unavailable: " + error);
            }
        }
    }

    /**
     * Loads a shader source file from the classpath as UTF-8. A missing file becomes an exception,
     * which draw() turns into failed.
     */
    private static String resource(String name) throws Exception {
        try (InputStream input = SnowRenderer.class.getResourceAsStream("/assets/whiteout/shaders/" + name)) {
            if (input == null) {
                throw new IllegalStateException("Missing snow shader " + name);
            }
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * On a compile error the shader object is deleted before throwing, so the info log is the only
     * thing left behind.
     */
    private static int compile(int type, String name) throws Exception {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, resource(name));
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IllegalStateException(name + ": " + log);
        }
        return shader;
    }

    /**
     * Called from draw() while program is 0, with draw() having already normalized the
     * pixel-unpack state. A throw from here is caught in draw() and disables rendering.
     */
    private static void init() throws Exception {
        System.err.println("[Whiteout/Snow] 3.3.6 init: compiling shaders");
        // The capability check is latched so draw() and init() query it at most once between
        // resets.
        if (!samplerChecked) {
            samplerObjects = GL33Bridge.supported();
            samplerChecked = true;
        }
        int vertex = compile(GL20.GL_VERTEX_SHADER, "snow.vert");
        int fragment = 0;
        try {
            fragment = compile(GL20.GL_FRAGMENT_SHADER, "snow.frag");
            program = GL20.glCreateProgram();
            GL20.glAttachShader(program, vertex);
            GL20.glAttachShader(program, fragment);
            // The attribute binding must come before linking, because glBindAttribLocation takes
            // effect only at link time.
            GL20.glBindAttribLocation(program, 0, "aCorner");
            GL20.glLinkProgram(program);
            if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
                throw new IllegalStateException(GL20.glGetProgramInfoLog(program));
            }
            System.err.println("[Whiteout/Snow] shader link OK; creating vertex buffer");
            vao = GL30.glGenVertexArrays();
            GL30.glBindVertexArray(vao);
            vertexBuffer = GL15.glGenBuffers();
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBuffer);
            // Six 2D corners form two triangles covering the square from -1 to 1. Each instance of
            // the draw reuses them as its quad.
            GL15.glBufferData(
                    GL15.GL_ARRAY_BUFFER,
                    floats(new float[] {-1, -1, 1, -1, -1, 1, -1, 1, 1, -1, 1, 1}),
                    GL15.GL_STATIC_DRAW
            );
            GL20.glEnableVertexAttribArray(0);
            // Attribute 0 reads two floats per vertex with an 8-byte stride from the start of
            // vertexBuffer, and this is recorded in vao.
            GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 2 * Float.BYTES, 0L);

            int activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
            // The height texture lives on unit 3. The current unit and its binding are saved here
            // so that the inner finally can put them back even if texture setup throws.
            GlStateManager._activeTexture(GL13.GL_TEXTURE3);
            int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            try {
                heightTexture = GL11.glGenTextures();
                GlStateManager._bindTexture(heightTexture);
                // Nearest filtering and edge clamping make each texel an exact column height, with
                // no blending between neighbouring columns.
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
                // Allocates 64 × 64 single-channel 32-bit float storage with no data. The mapDirty
                // flag set next makes the first draw fill it.
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R32F, W, W, 0, GL11.GL_RED, GL11.GL_FLOAT,
                        (FloatBuffer) null);
                mapDirty = true;
                System.err.println("[Whiteout/Snow] init OK; sampler objects=" + samplerObjects);
            } finally {
                GlStateManager._bindTexture(previousTexture);
                GlStateManager._activeTexture(activeTexture);
            }
        } finally {
            // Runs on success and on failure. A linked program keeps its compiled code after its
            // shader objects are deleted.
            GL20.glDeleteShader(vertex);
            if (fragment != 0) {
                GL20.glDeleteShader(fragment);
            }
        }
    }

    /**
     * Locations, including -1 for names the program lacks, are looked up once per name per
     * program.
     */
    private static int uniform(String name) {
        return uniforms.computeIfAbsent(name, key -> GL20.glGetUniformLocation(program, key));
    }

    private static void setFloat(String name, float value) {
        GL20.glUniform1f(uniform(name), value);
    }

    private static void setInt(String name, int value) {
        GL20.glUniform1i(uniform(name), value);
    }

    private static void setVec2(String name, float x, float y) {
        GL20.glUniform2f(uniform(name), x, y);
    }

    private static void setVec3(String name, float[] value) {
        GL20.glUniform3f(uniform(name), value[0], value[1], value[2]);
    }

    private static void setVec3(String name, float x, float y, float z) {
        GL20.glUniform3f(uniform(name), x, y, z);
    }

    /**
     * Public field lookup by primary name, then by fallback; a miss on both throws
     * NoSuchFieldException.
     */
    private static Field field(Class<?> type, String primary, String fallback) throws Exception {
        try {
            return type.getField(primary);
        } catch (NoSuchFieldException ignored) {
            return type.getField(fallback);
        }
    }

    /**
     * Resolves the client type, its instance accessor and its world and options fields on first
     * use. If any step fails, clientLookupFailed makes every later call throw at once instead of
     * retrying. clientInstance is assigned last, so a non-null value means clientWorld and
     * clientOptions are set as well.
     */
    private static Object client() throws Exception {
        if (clientLookupFailed) {
            throw new IllegalStateException("Minecraft reflection unavailable");
        }
        if (clientInstance == null) {
            try {
                Class<?> type;
                try {
                    type = Class.forName("net.minecraft.client.MinecraftClient");
                } catch (ClassNotFoundException ignored) {
                    type = Class.forName("net.minecraft.class_310");
                }
                Method instance;
                try {
                    instance = type.getMethod("getInstance");
                } catch (NoSuchMethodException ignored) {
                    instance = type.getMethod("method_1551");
                }
                clientWorld = field(type, "world", "field_1687");
                clientOptions = field(type, "options", "field_1690");
                clientInstance = instance;
            } catch (Exception error) {
                clientLookupFailed = true;
                throw error;
            }
        }
        return clientInstance.invoke(null);
    }

    /**
     * May return null when the client has no world loaded; draw() then returns without drawing.
     */
    private static Object snowWorld() throws Exception {
        return clientWorld.get(client());
    }

    /**
     * Resolves the world, position and occlusion handles that roofTop() needs, and redoes this
     * only when the world's class differs from the last one resolved. These lookups have no
     * fallback names, so a failure throws to updateRoofs(), which wipes the cache.
     */
    private static void initializeWorldReflection(Object currentWorld) throws Exception {
        if (reflectedWorld != null && reflectedWorld.getClass() == currentWorld.getClass()) {
            return;
        }
        Class<?> worldType = Class.forName("net.minecraft.class_1937");
        Class<?> blockPosType = Class.forName("net.minecraft.class_2338");
        Class<?> heightmapType = Class.forName("net.minecraft.class_2902$class_2903");
        SnowRenderer.heightmapType = heightmapType.getField("field_13202").get(null);
        SnowRenderer.getTopY = worldType.getMethod("method_8624", heightmapType, int.class,
                int.class);
        SnowRenderer.getBottomY = worldType.getMethod("method_31607");
        SnowRenderer.blockPosCtor = blockPosType.getConstructor(int.class, int.class, int.class);
        SnowRenderer.permeable = SnowOcclusion.class.getMethod(
                "permeable", worldType, blockPosType);
        reflectedWorld = currentWorld;
    }

    /**
     * Starts one block below the value getTopY reports for the column and walks down while
     * SnowOcclusion.permeable says the block is permeable. It returns the y of the first block
     * that is not permeable. For example, a reported top of 70 starts at 69; if 69 and 68 are
     * permeable and 67 is not, the result is 67. The walk stops after 96 steps or below the world
     * bottom, returning the y it reached.
     */
    private static int roofTop(Object currentWorld, int x, int z) throws Exception {
        int y = ((Number) getTopY.invoke(currentWorld, heightmapType, x, z)).intValue() - 1;
        int bottom = ((Number) getBottomY.invoke(currentWorld)).intValue();
        // The bottom test comes first, so depth is not counted once y falls below the bottom.
        for (int depth = 0; y >= bottom && depth++ < 96; y--) {
            Object pos = blockPosCtor.newInstance(x, y, z);
            if (!(boolean) permeable.invoke(null, currentWorld, pos)) {
                break;
            }
        }
        return y;
    }

    /**
     * Packs x into the high 32 bits and z, taken as unsigned, into the low 32 bits, so each column
     * gets its own key; x = 1, z = -1 gives 0x00000001FFFFFFFF.
     */
    private static long key(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /**
     * Runs under lock from draw(). It first re-anchors the 64×64 window on the camera's block.
     * Then, at most once per world tick or every 50 ms, it samples up to 128 cells. Exceptions are
     * swallowed here, so draw() still renders with every cell reset to the unknown height.
     */
    private static void updateRoofs(Object currentWorld) {
        try {
            long tick = ((Number) call(currentWorld, "getTime", "method_8510")).longValue();
            long now = System.nanoTime();
            boolean worldTickAdvanced = tick != lastTick;
            // Time-based sampling keeps columns refreshing when the world clock is paused or ticks
            // slowly.
            boolean cameraSamplingDue = now - lastRoofNanos >= 50_000_000L;
            boolean shouldSample = worldTickAdvanced || cameraSamplingDue;
            initializeWorldReflection(currentWorld);
            // The window always moves with the camera, even on frames that skip sampling, so that
            // the texture stays aligned with uMapStartRel.
            int nextX = (int) Math.floor(cameraX) - W / 2;
            int nextZ = (int) Math.floor(cameraZ) - W / 2;
            if (mapStartX != nextX || mapStartZ != nextZ) {
                int deltaX = nextX - mapStartX;
                int deltaZ = nextZ - mapStartZ;
                System.arraycopy(roofs, 0, oldRoofs, 0, roofs.length);
                System.arraycopy(keys, 0, oldKeys, 0, keys.length);
                System.arraycopy(refreshTicks, 0, oldTicks, 0, refreshTicks.length);
                for (int row = 0; row < W; row++) {
                    for (int column = 0; column < W; column++) {
                        int index = row * W + column;
                        // New column c covers world X nextX + c, which was old column c + deltaX.
                        // After a +1 step in X, new column 0 takes old column 1, and new column 63
                        // would need old column 64, so it falls back to the sentinel.
                        int oldColumn = column + deltaX;
                        int oldRow = row + deltaZ;
                        if (oldColumn >= 0 && oldColumn < W && oldRow >= 0 && oldRow < W) {
                            int oldIndex = oldRow * W + oldColumn;
                            roofs[index] = oldRoofs[oldIndex];
                            keys[index] = oldKeys[oldIndex];
                            refreshTicks[index] = oldTicks[oldIndex];
                        } else {
                            roofs[index] = UNKNOWN_ROOF;
                            keys[index] = Long.MIN_VALUE;
                            refreshTicks[index] = Long.MIN_VALUE;
                        }
                    }
                }
                mapDirty = true;
            }
            // Assigned unconditionally; on the first call the window moves from (0, 0) to the
            // camera, and cells that no longer overlap are reset.
            mapStartX = nextX;
            mapStartZ = nextZ;
            if (!shouldSample) {
                return;
            }
            lastTick = tick;
            lastRoofNanos = now;
            // At most 128 cells are checked per sampling pass, so a full sweep of all 4096 cells
            // takes 32 passes. This bounds the per-frame reflection cost.
            for (int budget = 0; budget < 128; budget++) {
                int index = updateCursor;
                updateCursor = (updateCursor + 1) % roofs.length;
                int cellX = index % W;
                int cellZ = index / W;
                int x = mapStartX + cellX;
                int z = mapStartZ + cellZ;
                long expectedKey = key(x, z);
                // A cell is resampled when its key does not match its current column, when the
                // world clock has gone backwards, or when more than 60 ticks have passed since its
                // last sample. Cells never sampled always have a mismatched key.
                boolean entering = keys[index] != expectedKey;
                boolean clockReset = tick < refreshTicks[index];
                boolean stale = tick - refreshTicks[index] > 60L;
                if (entering || clockReset || stale) {
                    keys[index] = expectedKey;
                    roofs[index] = roofTop(currentWorld, x, z);
                    refreshTicks[index] = tick;
                    mapDirty = true;
                }
            }
        } catch (Exception error) {
            if (!warned) {
                warned = true;
                System.err.println("[Whiteout/Snow] Roof lookup unavailable: " + error);
            }
            // A failed lookup leaves no partial heights behind. Every cell goes back to unknown,
            // and the next successful pass re-samples them.
            Arrays.fill(roofs, UNKNOWN_ROOF);
            Arrays.fill(keys, Long.MIN_VALUE);
            mapDirty = true;
        }
    }

    /**
     * Direct native-order buffer, flipped so that GL reads all of the values from position 0.
     */
    private static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * Float.BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).flip();
        return buffer;
    }

    /**
     * Copies the 4×4 projection matrix through its class's public get(FloatBuffer) method,
     * re-resolved only when the matrix class changes. The position is reset afterwards so that GL
     * reads the 16 floats from the start whether or not get advanced it.
     */
    private static void projection(Object matrix) throws Exception {
        if (projectionType != matrix.getClass()) {
            projectionGet = matrix.getClass().getMethod("get", FloatBuffer.class);
            projectionType = matrix.getClass();
        }
        projectionBuffer.clear();
        projectionGet.invoke(matrix, projectionBuffer);
        projectionBuffer.position(0);
        GL20.glUniformMatrix4fv(uniform("uProjection"), false, projectionBuffer);
    }

    private static boolean enabled(int capability) {
        return GL11.glIsEnabled(capability);
    }

    private static void toggle(int capability, boolean value) {
        if (value) {
            GL11.glEnable(capability);
        } else {
            GL11.glDisable(capability);
        }
    }

    /**
     * Limits the value to the range 0 to 1.
     */
    private static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /**
     * Returns without touching GL when rendering has failed, no camera has been captured, the
     * viewport is empty, or snow is below 0.005. With a shader pack active, it also waits until
     * the opaque depth is ready. Otherwise it saves the GL state it changes and puts it back in
     * the finally block, including on the early returns inside the try.
     */
    public static void draw(Object projection, float visibility, float lightning,
            float daylight, int viewportWidth, int viewportHeight) {
        if (failed || !cameraReady || projection == null
                || viewportWidth < 1 || viewportHeight < 1) {
            return;
        }
        float snow = clamp(WeatherState.snow);
        float storm = clamp(WeatherState.storm);
        if (snow < 0.005f) {
            return;
        }
        // With a shader pack active, snow waits until the opaque depth sample is ready.
        if (WinterEffect.shaderPack() && !OpaqueDepthSelector.isReady()) {
            return;
        }

        // Every binding, toggle, blend setting and unpack parameter changed below is recorded here
        // first so that the finally block can restore it.
        int previousProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int previousVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int previousActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        int previousReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        boolean previousBlend = enabled(GL11.GL_BLEND);
        boolean previousDepth = enabled(GL11.GL_DEPTH_TEST);
        boolean previousCull = enabled(GL11.GL_CULL_FACE);
        boolean previousDepthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int previousSourceColor = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int previousDestinationColor = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int previousSourceAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int previousDestinationAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        int previousEquationColor = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        int previousEquationAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
        int previousArrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
        int previousPixelUnpackBuffer = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
        int[] pixelStoreKeys = {GL11.GL_UNPACK_ALIGNMENT, GL11.GL_UNPACK_ROW_LENGTH,
                GL11.GL_UNPACK_SKIP_ROWS, GL11.GL_UNPACK_SKIP_PIXELS};
        int[] previousPixelStore = new int[pixelStoreKeys.length];
        for (int i = 0; i < pixelStoreKeys.length; i++) {
            previousPixelStore[i] = GL11.glGetInteger(pixelStoreKeys[i]);
        }
        // The texture and sampler bound to unit 3 can only be read with unit 3 active. The
        // caller's active unit is restored right afterwards.
        GlStateManager._activeTexture(GL13.GL_TEXTURE3);
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        if (!samplerChecked) {
            samplerObjects = GL33Bridge.supported();
            samplerChecked = true;
        }
        int previousSampler = samplerObjects ? GL11.glGetInteger(GL33.GL_SAMPLER_BINDING) : 0;
        GlStateManager._activeTexture(previousActiveTexture);

        try {
            // Unbinding any pixel-unpack buffer and resetting the unpack parameters make
            // glTexSubImage2D read roofBuffer from client memory as tightly packed rows of 64
            // floats.
            GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
            GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
            if (program == 0) {
                init();
            }
            Object currentWorld = snowWorld();
            if (currentWorld == null) {
                return;
            }
            // A new world object discards the roof cache and weather easing from the previous
            // world, since its heights no longer apply.
            if (currentWorld != world) {
                world = currentWorld;
                lastTick = Long.MIN_VALUE;
                lastNanos = System.nanoTime();
                weatherSmoothed = 0.0f;
                Arrays.fill(keys, Long.MIN_VALUE);
                Arrays.fill(roofs, UNKNOWN_ROOF);
                Arrays.fill(refreshTicks, Long.MIN_VALUE);
                mapDirty = true;
            }
            synchronized (lock) {
                updateRoofs(currentWorld);
            }

            long now = System.nanoTime();
            // Frame time in seconds, clamped to [0, 0.08] so a stall or a clock going backwards
            // cannot make the particles jump.
            double delta = Math.min(0.08, Math.max(0.0, (now - lastNanos) * 1.0e-9));
            lastNanos = now;
            // Maps storm 0.65 to 1 onto 0 to 1, then applies smoothstep. For storm 0.825: mid =
            // 0.5, blend = 0.5, and horizontal speed = 0.5 + 2.7225 + 3.5 = 6.7225.
            float mid = clamp((storm - 0.65f) / 0.35f);
            float blend = mid * mid * (3.0f - 2.0f * mid);
            float speed = 0.5f + 3.3f * storm + 7.0f * blend;
            shiftX += delta * speed;
            shiftY -= delta * (2.1f + 3.4f * storm + 4.5f * blend);
            shiftZ += delta * (0.2f + 1.1f * storm + 2.0f * blend);
            phase = (phase + delta) % 600.0;
            // Eases towards the target at a rate of 5 per second; a 0.08 s frame closes 40% of the
            // gap.
            weatherSmoothed += (snow - weatherSmoothed) * Math.min(1.0f, (float) delta * 5.0f);

            // The grid grows from 24×12×24 = 6912 instances when blend is 0 to 40×20×40 = 32000
            // when blend is 1; at blend 0.5 it has 32×16×32 = 16384.
            int snowSpanX = 24 + Math.round(16.0f * blend);
            int snowSpanY = 12 + Math.round(8.0f * blend);
            int snowSpanZ = 24 + Math.round(16.0f * blend);
            int cellCount = snowSpanX * snowSpanY * snowSpanZ;
            // Density rises from 0.12 to 1 as the smoothed snow rises, and is then scaled by the
            // particle setting and clamped to [0, 1].
            float density = 0.12f + 0.88f * weatherSmoothed;
            density = clamp(density * particleMultiplier());
            if (density <= 0.0f) {
                return;
            }
            // Cell spacing shrinks from 2.45 to 1.45 blocks as blend rises.
            double spacing = 2.45 - 1.0 * blend;
            // The origin cell is chosen so that the camera sits mid-grid in the drifting lattice.
            // The offset is the camera-relative position of that origin, which keeps the floats
            // sent to the shader small. For example, cameraX 10, shift 0, spacing 2.45 and span 24
            // give floor(4.08) - 12 = -8 and an offset of -29.6.
            long originCellX = (long) Math.floor((cameraX - shiftX) / spacing) - snowSpanX / 2;
            long originCellY = (long) Math.floor((cameraY - shiftY) / spacing) - snowSpanY / 2;
            long originCellZ = (long) Math.floor((cameraZ - shiftZ) / spacing) - snowSpanZ / 2;
            float offsetX = (float) (originCellX * spacing + shiftX - cameraX);
            float offsetY = (float) (originCellY * spacing + shiftY - cameraY);
            float offsetZ = (float) (originCellZ * spacing + shiftZ - cameraZ);

            GlStateManager._activeTexture(GL13.GL_TEXTURE3);
            // Re-queried here with unit 3 active, because the earlier value was read before init()
            // could run.
            if (samplerObjects) {
                previousSampler = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
            }
            GlStateManager._bindTexture(heightTexture);
            if (samplerObjects) {
                // Binding sampler 0 lets the texture's own nearest and clamp parameters apply on
                // unit 3.
                GL33Bridge.restoreSampler3(0);
            }
            // The whole 64×64 map is uploaded only on frames where the roof cache changed.
            if (mapDirty) {
                roofBuffer.clear();
                roofBuffer.put(roofs).flip();
                GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, W, W, GL11.GL_RED, GL11.GL_FLOAT, roofBuffer);
                mapDirty = false;
            }

            GL20.glUseProgram(program);
            GL30.glBindVertexArray(vao);
            // Depth testing and depth writes are switched off; occlusion comes from the depth
            // textures that the shader samples instead.
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_BLEND);
            // Premultiplied-alpha blending.
            GL14.glBlendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA,
                    GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_FUNC_ADD);

            projection(projection);
            // These are texture unit numbers. The roof map is on unit 3, bound above, and the two
            // depth samplers read units 2 and 1.
            setInt("uOpaqueDepth", 2);
            setInt("uRawDepth", 1);
            setInt("uRoofMap", 3);
            setInt("uGridX", snowSpanX);
            setInt("uGridY", snowSpanY);
            setVec3("uGridOffset", offsetX, offsetY, offsetZ);
            // Cell indices are wrapped into [0, 4096); for example, -8 becomes 4088. This keeps
            // the values small and non-negative in float form.
            setVec3("uCellOrigin", Math.floorMod(originCellX, 4096),
                    Math.floorMod(originCellY, 4096), Math.floorMod(originCellZ, 4096));
            setVec3("uRight", right);
            setVec3("uUp", up);
            setVec3("uBack", back);
            setVec2("uMapStartRel", (float) (mapStartX - cameraX), (float) (mapStartZ - cameraZ));
            setFloat("uCameraY", (float) cameraY);
            setFloat("uSpacing", (float) spacing);
            setFloat("uDensity", density);
            setFloat("uSnow", weatherSmoothed);
            setFloat("uStorm", storm);
            setFloat("uVisibility", visibility);
            setFloat("uLamp", lightning);
            setFloat("uDaylight", daylight);
            setFloat("uPhase", (float) phase);
            setFloat("uOpacity", 0.63f);
            setFloat("uBaseSize", 0.027f);
            setFloat("uStormSize", 0.065f);
            setVec2("uViewport", viewportWidth, viewportHeight);

            // One instance per grid cell, each drawing the six-vertex quad.
            GL31.glDrawArraysInstanced(GL11.GL_TRIANGLES, 0, 6, cellCount);
        } catch (Throwable error) {
            failed = true;
            System.err.println("[Whiteout/Snow] 3D snow disabled after GL error: " + error);
            error.printStackTrace();
        } finally {
            GL20.glUseProgram(previousProgram);
            GL30.glBindVertexArray(previousVao);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, previousArrayBuffer);
            GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, previousPixelUnpackBuffer);
            for (int i = 0; i < pixelStoreKeys.length; i++) {
                GL11.glPixelStorei(pixelStoreKeys[i], previousPixelStore[i]);
            }
            // Unit 3 is made active again so that its texture and sampler can be put back before
            // the caller's active unit is restored.
            GlStateManager._activeTexture(GL13.GL_TEXTURE3);
            GlStateManager._bindTexture(previousTexture);
            if (samplerObjects) {
                GL33Bridge.restoreSampler3(previousSampler);
            }
            GlStateManager._activeTexture(previousActiveTexture);
            GL14.glBlendFuncSeparate(previousSourceColor, previousDestinationColor,
                    previousSourceAlpha, previousDestinationAlpha);
            GL20.glBlendEquationSeparate(previousEquationColor, previousEquationAlpha);
            toggle(GL11.GL_BLEND, previousBlend);
            toggle(GL11.GL_DEPTH_TEST, previousDepth);
            toggle(GL11.GL_CULL_FACE, previousCull);
            GL11.glDepthMask(previousDepthMask);
            // Restore the previous read and draw framebuffer bindings.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
        }
    }

    /**
     * Scales density by the client's particle option: ordinal 0 gives 1, ordinal 1 gives 0.55 and
     * ordinal 2 gives 0.18. A non-enum value, any other ordinal, or any failure to read the option
     * gives 1.
     */
    private static float particleMultiplier() {
        try {
            Object options = clientOptions.get(client());
            Object particles = call(options, "getParticles", "method_42475");
            Object value = call(particles, "getValue", "method_41753");
            if (!(value instanceof Enum<?> mode)) {
                return 1.0f;
            }
            return switch (mode.ordinal()) {
                case 0 -> 1.0f;
                case 1 -> 0.55f;
                case 2 -> 0.18f;
                default -> 1.0f;
            };
        } catch (Exception ignored) {
            return 1.0f;
        }
    }

    /**
     * Holds the GL33 sampler calls in a separate nested class, and checks through reflection that
     * binding samplers is possible before draw() uses them.
     */
    private static final class GL33Bridge {
        /**
         * Returns true when the current context reports GL 3.3 or the sampler-object extension and
         * has a non-zero glBindSampler entry point. Any reflection or runtime error counts as
         * unsupported.
         */
        static boolean supported() {
            try {
                Class<?> glClass = Class.forName("org.lwjgl.opengl.GL");
                Object capabilities = glClass.getMethod("getCapabilities").invoke(null);
                Class<?> type = capabilities.getClass();
                boolean hasCoreOrArb = type.getField("OpenGL33").getBoolean(capabilities)
                        || type.getField("GL_ARB_sampler_objects").getBoolean(capabilities);
                return hasCoreOrArb && type.getField("glBindSampler").getLong(capabilities) != 0;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return false;
            }
        }

        /**
         * Binds the given sampler to texture unit 3; 0 unbinds it.
         */
        static void restoreSampler3(int sampler) {
            GL33.glBindSampler(3, sampler);
        }
    }

    /**
     * Must run on the GL thread. It deletes the GL objects and zeroes their handles so that the
     * next draw() runs init() again, and clears failed and warned so that rendering and warnings
     * resume. It also clears cameraReady, so a new capture() is needed before anything draws.
     * Clearing reflectedWorld forces the world handles to be resolved again.
     */
    public static void reset() {
        if (program != 0) {
            GL20.glDeleteProgram(program);
        }
        if (vao != 0) {
            GL30.glDeleteVertexArrays(vao);
        }
        if (heightTexture != 0) {
            GL11.glDeleteTextures(heightTexture);
        }
        if (vertexBuffer != 0) {
            GL15.glDeleteBuffers(vertexBuffer);
        }
        program = 0;
        vao = 0;
        heightTexture = 0;
        vertexBuffer = 0;
        uniforms.clear();
        samplerObjects = false;
        samplerChecked = false;
        failed = false;
        warned = false;
        cameraReady = false;
        world = null;
        lastTick = Long.MIN_VALUE;
        lastRoofNanos = 0L;
        reflectedWorld = null;
        Arrays.fill(keys, Long.MIN_VALUE);
        Arrays.fill(roofs, UNKNOWN_ROOF);
        mapDirty = true;
        lastNanos = System.nanoTime();
        shiftX = 0.0;
        shiftY = 0.0;
        shiftZ = 0.0;
        phase = 0.0;
        weatherSmoothed = 0.0f;
    }
}
