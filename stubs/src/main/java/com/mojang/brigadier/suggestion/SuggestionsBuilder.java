// Stand-in for com.mojang.brigadier.suggestion.SuggestionsBuilder: takes suggested texts (not kept: completion is not offered headless).
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
	private final String remaining;

	public SuggestionsBuilder(String remaining) {
		this.remaining = remaining;
	}

	public String getRemaining() {
		return remaining;
	}

	public SuggestionsBuilder suggest(String text) {
		return this;
	}

	public Suggestions build() {
		return new Suggestions();
	}

	public CompletableFuture<Suggestions> buildFuture() {
		return CompletableFuture.completedFuture(build());
	}
}
