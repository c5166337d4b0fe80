/*
 * Declares the two custom render types that PlanRender draws with: LINES_THROUGH for 2-pixel lines
 * in LINES mode with a 256 buffer, and ZONE_FILL for quads with a 4096 buffer. Extending
 * RenderType gives these static fields access to the inherited state shards and factory. The
 * private constructor only passes its arguments on, and nothing here creates an instance.
 */
package com.peldavik.rimcraft.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

public final class PlanRenderTypes extends RenderType {

    private PlanRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode,
                            int size, boolean hasCrumbling, boolean sort,
                            Runnable setup, Runnable clear) {
        super(name, format, mode, size, hasCrumbling, sort, setup, clear);
    }

    /** Lines drawn through walls. */
    public static final RenderType LINES_THROUGH = RenderType.m_173215_(
            "rimcraft_lines_through",
            DefaultVertexFormat.f_166851_,
            VertexFormat.Mode.LINES, 256, false, false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173095_)
                    .m_110673_(new RenderStateShard.LineStateShard(OptionalDouble.of(2.0)))
                    .m_110669_(RenderStateShard.f_110119_)
                    .m_110685_(RenderStateShard.f_110139_)
                    .m_110675_(RenderStateShard.f_110129_)
                    .m_110687_(RenderStateShard.f_110115_)
                    .m_110661_(RenderStateShard.f_110110_)
                    .m_110663_(RenderStateShard.f_110111_)
                    .m_110691_(false));

    /** Translucent filled quads for zone interiors. */
    public static final RenderType ZONE_FILL = RenderType.m_173215_(
            "rimcraft_zone_fill",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 4096, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110669_(RenderStateShard.f_110119_)
                    .m_110685_(RenderStateShard.f_110139_)
                    .m_110661_(RenderStateShard.f_110110_)
                    .m_110687_(RenderStateShard.f_110115_)
                    .m_110691_(false));
}
