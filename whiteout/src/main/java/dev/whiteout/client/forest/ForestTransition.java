package dev.whiteout.client.forest;

import com.mojang.blaze3d.opengl.GlStateManager;

import dev.whiteout.Whiteout;
import dev.whiteout.client.GlTargets;
import dev.whiteout.forest.ForestTransitPayload;

import java.nio.ByteBuffer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_2806;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;

public final class ForestTransition {
    private static final TransitionTiming TIMING = new TransitionTiming();
    private static class_638 world;
    /**
     * target comes from the crossing payload, armedUntil ends the capture window, and capturedAt
     * is when the last blit happened.
     */
    private static class_243 target; private static long armedUntil; private static long capturedAt;
    private static int fbo,texture,width,height,program,vao;
    /**
     * valid means the texture holds a frame of the current size. failed blocks the feature until
     * reset clears it.
     */
    private static boolean valid,failed;

    public static void init(){ClientPlayNetworking.registerGlobalReceiver(ForestTransitPayload.ID,(p,c)->receive(p));}
    // A non-crossing payload arms frame capture; a crossing payload starts the overlay if a fresh frame was captured.
    private static void receive(ForestTransitPayload p){class_310 client=class_310.method_1551();
        // A world change resets everything, so a frame captured in another world is never shown.
        if(client.field_1687==null||client.field_1724==null||failed)return; if(world!=client.field_1687){reset();world=client.field_1687;}
        // Arming at t=1000 keeps frames being captured until t=3500 unless a crossing starts.
        long now=class_156.method_658(); if(!p.crossing()){armedUntil=now+2500;return;}
        // The overlay is skipped when there is no capture, the capture is older than 300 ms, or
        // client.field_1755 is set.
        if(!valid||now-capturedAt>300||client.field_1755!=null)return; target=new class_243(p.x(),p.y(),p.z());
        TIMING.begin(now);
    }
    /**
     * Only non-zero names are deleted and then zeroed, so a second call deletes nothing again.
     */
    public static void reset(){TIMING.reset();target=null;world=null;valid=false;capturedAt=0;armedUntil=0;failed=false;
        if(fbo!=0)GL30.glDeleteFramebuffers(fbo); if(texture!=0)GlStateManager._deleteTexture(texture);
        if(program!=0)GL20.glDeleteProgram(program); if(vao!=0)GL30.glDeleteVertexArrays(vao);
        fbo=texture=program=vao=width=height=0;
    }
    public static void frame(boolean tick){class_310 client=class_310.method_1551(); if(world!=client.field_1687){reset();world=client.field_1687;}
        // Any of these conditions cancels a running overlay and invalidates the capture, so the
        // next overlay needs a fresh frame.
        if(!tick||client.field_1687==null||client.field_1724==null||client.field_1755!=null||client.method_18506()!=null)
        {TIMING.reset(); valid=false; return;}
        // Outside the armed window and with no overlay, nothing is captured, and the stale frame
        // is marked unusable.
        long now=class_156.method_658(); if(failed)return; if(!TIMING.active()&&now>armedUntil){valid=false;return;}
        class_276 main=client.method_1522(); if(main.field_1482<=0||main.field_1481<=0)return;
        // A resized framebuffer no longer matches the cached texture, so the overlay stops and
        // allocate rebuilds the texture at the new size.
        if(width!=main.field_1482||height!=main.field_1481){TIMING.reset();valid=false;}
        SavedGl state=new SavedGl();
        // While the overlay is active the cached frame is drawn over the world; otherwise the current frame is cached.
        try{allocate(main.field_1482,main.field_1481); GL11.glDisable(GL11.GL_SCISSOR_TEST);
            // Drawing returns before capture, so the cached frame stays frozen while it shows.
            // Once the opacity reaches 0, TIMING resets itself and this same frame falls through
            // to capture.
            if(TIMING.active()&&valid){float alpha=TIMING.opacity(now,ready(client)); if(alpha>0){draw(GlTargets.framebuffer(main),alpha);return;}}
            capture(GlTargets.framebuffer(main), now);
        }catch(Exception e){TIMING.reset();valid=false;failed=true;Whiteout.LOG.error("Forest transition image unavailable; using normal world rendering",e);}
        finally{state.restore();}
    }
    private static void capture(int main,long now){GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER,main);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER,fbo);
        // A colour-only, same-size copy, because allocate sized fbo to match main.
        GL30.glBlitFramebuffer(0,0,width,height,0,0,width,height,GL11.GL_COLOR_BUFFER_BIT,GL11.GL_NEAREST);
        valid=true; capturedAt=now;
    }
    private static void draw(int main,float alpha){GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER,main);
        GL11.glViewport(0,0,width,height); GL11.glDisable(GL11.GL_DEPTH_TEST); GL11.glDepthMask(false); GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glColorMask(true,true,true,true); GL11.glEnable(GL11.GL_BLEND);
        GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD,GL14.GL_FUNC_ADD);
        // Colour is mixed by Opacity. Destination alpha becomes srcA + (1-srcA)*dstA.
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA,GL11.GL_ONE_MINUS_SRC_ALPHA,GL11.GL_ONE,GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL20.glUseProgram(program); GL30.glBindVertexArray(vao); GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(texture); GL33.glBindSampler(0,0);
        // Sampler binding 0 is cleared so the texture's own NEAREST filters apply.
        GL20.glUniform1i(GL20.glGetUniformLocation(program,"Image"),0);
        GL20.glUniform1f(GL20.glGetUniformLocation(program,"Opacity"),alpha);
        // Three vertices generated in the vertex shader cover the whole viewport.
        GL11.glDrawArrays(GL11.GL_TRIANGLES,0,3);
    }
    // The destination is ready once the player is near the target, the surrounding chunks are loaded and the nearby sections are compiled.
    private static boolean ready(class_310 client){ if(target==null||client.field_1724.method_73189().method_1025(target)>64)return false;
        class_2338 p=client.field_1724.method_24515(); int cx=p.method_10263()>>4,cz=p.method_10260()>>4;
        // Checks the 3x3 chunk columns around the player; cx is x>>4, so x=-1 gives chunk -1, not
        // 0.
        for(int x=cx-1;x<=cx+1;x++)for(int z=cz-1;z<=cz+1;z++) if(client.field_1687.method_2935().method_2857(x,z,class_2806.field_12803,false)==null)return false;
        // Checks five positions one block below the player: at the player and 8 blocks along each
        // horizontal axis. Each must pass field_1769.method_40050.
        for(int[] o:new int[][]{{0,0},{-8,0},{8,0},{0,-8},{0,8}}) if(!client.field_1769.method_40050(p.method_10069(o[0],-1,o[1])))return false; return true;
    }
    private static void allocate(int newWidth,int newHeight){
        // gl_VertexID values 0, 1 and 2 give p = (0,0), (2,0) and (0,2). These form one triangle
        // whose clip-space part covers -1..1 with uv running 0..1 across the screen.
        if(program==0){int vert=compile(GL20.GL_VERTEX_SHADER,"#version 150\nout vec2 uv;void main(){vec2 p=vec2((gl_VertexID<<1)&2,gl_VertexID&2);uv=p;gl_Position=vec4(p*2.0-1.0,0,1);}");
            // The output keeps the captured RGB and takes alpha from Opacity.
            int frag=0; try{frag=compile(GL20.GL_FRAGMENT_SHADER,"#version 150\nuniform sampler2D Image;uniform float Opacity;in vec2 uv;out vec4 color;void main(){color=vec4(texture(Image,uv).rgb,Opacity);}");
                program=GL20.glCreateProgram(); GL20.glAttachShader(program,vert); GL20.glAttachShader(program,frag); GL20.glLinkProgram(program);
                if(GL20.glGetProgrami(program,GL20.GL_LINK_STATUS)==0)throw new IllegalStateException(GL20.glGetProgramInfoLog(program));}
            finally{GL20.glDeleteShader(vert); if(frag!=0)GL20.glDeleteShader(frag);} vao=GL30.glGenVertexArrays();
        }
        // An unchanged size keeps the existing texture and fbo; a new size replaces both.
        if(fbo!=0&&width==newWidth&&height==newHeight)return; if(fbo!=0)GL30.glDeleteFramebuffers(fbo); if(texture!=0)GlStateManager._deleteTexture(texture);
        width=newWidth; height=newHeight; texture=GL11.glGenTextures(); fbo=GL30.glGenFramebuffers();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0); GlStateManager._bindTexture(texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_MIN_FILTER,GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_MAG_FILTER,GL11.GL_NEAREST);
        // Null data allocates storage only; capture fills it.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D,0,GL11.GL_RGBA8,newWidth,newHeight,0,GL11.GL_RGBA,GL11.GL_UNSIGNED_BYTE,(ByteBuffer)null);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER,fbo); GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER,GL30.GL_COLOR_ATTACHMENT0,GL11.GL_TEXTURE_2D,texture,0);
        // An incomplete framebuffer throws, which frame turns into failed.
        if(GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER)!=GL30.GL_FRAMEBUFFER_COMPLETE)throw new IllegalStateException("Incomplete forest frame cache");
    }
    private static int compile(int type,String source){int shader=GL20.glCreateShader(type); GL20.glShaderSource(shader,source);
        // A failed compile deletes the shader and throws its info log.
        GL20.glCompileShader(shader); if(GL20.glGetShaderi(shader,GL20.GL_COMPILE_STATUS)==0){String error=GL20.glGetShaderInfoLog(shader);GL20.glDeleteShader(shader);throw new IllegalStateException(error);} return shader;
    }
    private ForestTransition(){}

    // GL state touched while capturing or drawing, restored afterwards.
    private static final class SavedGl {
        final int program=GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM), vao=GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        final int active=GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE), draw=GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        final int read=GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING), src=GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        final int dst=GL11.glGetInteger(GL14.GL_BLEND_DST_RGB), srcA=GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        final int dstA=GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA), eq=GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        final int eqA=GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA); final int[] viewport=new int[4]; final ByteBuffer colors=BufferUtils.createByteBuffer(4);
        final boolean depth=GL11.glIsEnabled(GL11.GL_DEPTH_TEST), blend=GL11.glIsEnabled(GL11.GL_BLEND), cull=GL11.glIsEnabled(GL11.GL_CULL_FACE), scissor=GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        final boolean mask=GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK); final int tex,sampler;
        SavedGl(){GL11.glGetIntegerv(GL11.GL_VIEWPORT,viewport); GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK,colors); GlStateManager._activeTexture(GL13.GL_TEXTURE0); tex=GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D); sampler=GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);}
        void restore(){GL20.glUseProgram(program); GL30.glBindVertexArray(vao); GlStateManager._activeTexture(GL13.GL_TEXTURE0); GlStateManager._bindTexture(tex); GL33.glBindSampler(0,sampler); GlStateManager._activeTexture(active);set(GL11.GL_DEPTH_TEST,depth); set(GL11.GL_BLEND,blend); set(GL11.GL_CULL_FACE,cull); set(GL11.GL_SCISSOR_TEST,scissor); GL11.glDepthMask(mask);
            GL11.glColorMask(colors.get(0)!=0,colors.get(1)!=0,colors.get(2)!=0,colors.get(3)!=0); GL14.glBlendFuncSeparate(src,dst,srcA,dstA); GL20.glBlendEquationSeparate(eq,eqA);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER,draw); GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER,read); GL11.glViewport(viewport[0],viewport[1],viewport[2],viewport[3]);}
        private static void set(int cap,boolean enabled){ if(enabled)GL11.glEnable(cap); else GL11.glDisable(cap); }
    }
}
