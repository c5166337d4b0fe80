package com.peldavik.rimcraft.ai.job;

import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.function.BiFunction;

/**
 * A global, stateless definition of a job type. Instances can be referenced
 * by think tree leaves as constants.
 */
public record JobDef(String id, String reportKey,
                     BiFunction<ColonistEntity, Job, JobDriver> driver,
                     boolean casual) {
}
