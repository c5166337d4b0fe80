package com.peldavik.rimcraft.ai.think;

import com.google.gson.JsonObject;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * A node of a think tree, mapping a colonist's state to a job. Nodes may
 * have children and a priority; extensions add node types through
 * {@link ThinkNodeTypes}.
 */
public abstract class ThinkNode {

    /**
     * Child order is the order nodes that walk children try them.
     */
    public final List<ThinkNode> children = new ArrayList<>();
    /** Set by {@link ThinkNodeTypes#create} — the registry key this node was
     *  built from, so {@link #trace} can name it. */
    public String type = "?";

    /** Reads node-specific settings from JSON; the default does nothing. */
    public void configure(JsonObject json) {}

    /** Higher wins under priority_sorter. */
    public float getPriority(ColonistEntity pawn) {
        // Nodes that don't override this all tie at 0.
        return 0f;
    }

    /** Logs a node decision when think debugging is on for the colonist. */
    protected void trace(ColonistEntity pawn, String msg) {
        // The message is built only when debugging is on for this colonist.
        if (pawn.debugThink) pawn.debugLog("[think] " + type + ": " + msg);
    }

    /**
     * Null means this node issues no job for the colonist.
     */
    @Nullable
    public abstract Job tryIssueJob(ColonistEntity pawn);
}
