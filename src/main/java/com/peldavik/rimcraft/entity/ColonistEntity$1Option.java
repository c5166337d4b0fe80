package com.peldavik.rimcraft.entity;

/** A candidate skill and the action to run when it is picked. */
record Option(Skills.Skill skill, Runnable on) {}
