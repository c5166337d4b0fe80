package com.peldavik.rimcraft.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Passes vertices through to another consumer, tinting every colour toward green and replacing
 * its alpha with a fixed one, so geometry draws as a translucent ghost.
 */
public final class GhostConsumer implements VertexConsumer {

    private final VertexConsumer inner;
    private final int alpha;

    public GhostConsumer(VertexConsumer inner, float alpha) {
        this.inner = inner;
        // Example: 0.5 becomes 128. Nothing clamps the result, so an alpha outside 0..1 gives an
        // out-of-range component.
        this.alpha = Math.round(alpha * 255f);
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        inner.m_5483_(x, y, z);
        return this;
    }

    /**
     * Example: white (255, 255, 255) becomes (191, 255, 191), and black becomes (0, 64, 0). Green
     * reaches 255 only from an input of 255.
     */
    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        // Darken to three quarters, lift green, and ignore the incoming alpha.
        inner.m_6122_(Math.min(255, r * 3 / 4), Math.min(255, g * 3 / 4 + 64),
                Math.min(255, b * 3 / 4), alpha);
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        inner.m_7421_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        inner.m_7122_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        inner.m_7120_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float nx, float ny, float nz) {
        inner.m_5601_(nx, ny, nz);
        return this;
    }

    @Override
    public void m_5752_() {
        inner.m_5752_();
    }

    /**
     * Passed through unchanged, so colour given this way is neither tinted nor given the ghost
     * alpha.
     */
    @Override
    public void m_7404_(int r, int g, int b, int a) {
        inner.m_7404_(r, g, b, a);
    }

    @Override
    public void m_141991_() {
        inner.m_141991_();
    }
}
