// Stand-in for com.mojang.brigadier.suggestion.Suggestions: suggestions (completion is not offered headless, so none are kept).
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
