// Stand-in for net.minecraft.commands.arguments.selector.EntitySelector: the entities a selector picks: @s @p @a @r @e with [type=..,name=..,limit=..], a player name, a UUID or an entity number.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
	private final char kind;
	@Nullable
	private final String token;
	@Nullable
	private ResourceLocation type;
	private boolean notType;
	@Nullable
	private String name;
	private int limit = Integer.MAX_VALUE;

	private EntitySelector(char kind, @Nullable String token) {
		this.kind = kind;
		this.token = token;
		if (kind == 'p' || kind == 'r' || kind == 's') limit = 1;
	}

	/** Reads "@x[options]" or a single name, UUID or entity number. */
	public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
		if (!reader.canRead() || reader.peek() != '@') {
			int start = reader.getCursor();
			while (reader.canRead() && reader.peek() != ' ') reader.skip();
			if (reader.getCursor() == start) throw reader.error("Expected name or selector");
			return new EntitySelector(' ', reader.getString().substring(start, reader.getCursor()));
		}
		reader.skip();
		char kind = reader.canRead() ? reader.peek() : ' ';
		if ("aeprs".indexOf(kind) < 0) throw reader.error("Unknown selector type '@" + kind + "'");
		reader.skip();
		EntitySelector s = new EntitySelector(kind, null);
		if (!reader.canRead() || reader.peek() != '[') return s;
		reader.skip();
		while (reader.canRead() && reader.peek() != ']') {
			String key = reader.readUnquotedString();
			if (!reader.canRead() || reader.peek() != '=') throw reader.error("Expected value for option '" + key + "'");
			reader.skip();
			boolean not = reader.canRead() && reader.peek() == '!';
			if (not) reader.skip();
			switch (key) {
				case "type" -> {
					s.type = ResourceLocationArgument.id().parse(reader);
					s.notType = not;
				}
				case "name" -> s.name = reader.readUnquotedString();
				// Any int is accepted here, unlike the real parser, which rejects a limit below 1.
				case "limit" -> s.limit = reader.readInt();
				default -> throw reader.error("Unknown option '" + key + "'");
			}
			if (reader.canRead() && reader.peek() == ',') reader.skip();
		}
		if (!reader.canRead()) throw reader.error("Expected end of options");
		reader.skip();
		return s;
	}

	/** getMaxResults */
	public int getMaxResults() {
		return token != null ? 1 : limit;
	}

	/** Whether only players can be picked (@s is checked when it runs). */
	public boolean playersOnly() {
		if (token != null) return !token.matches("\\d+|.*-.*");
		return kind != 'e' || new ResourceLocation("player").equals(type) && !notType;
	}

	/** findEntities */
	public List<? extends Entity> findEntities(CommandSourceStack source) {
		ServerLevel level = source.m_81372_();
		List<Entity> out = new ArrayList<>();
		if (token != null) {
			Entity e = byToken(level);
			if (e != null) out.add(e);
			return out;
		}
		if (kind == 's') {
			if (source.m_81373_() != null && matches(source.m_81373_())) out.add(source.m_81373_());
			return out;
		}
		// Only the source's own level is searched; the real @a and @e cover every level unless
		// position options limit them.
		for (Entity e : kind == 'e' ? level.entities() : new ArrayList<Entity>(level.m_6907_())) if (e.m_6084_() && matches(e)) out.add(e);
		Vec3 at = source.m_81371_();
		if (kind == 'p') out.sort(Comparator.comparingDouble(e -> e.m_20238_(at)));
		if (kind == 'r') java.util.Collections.shuffle(out);
		return out.size() > limit ? out.subList(0, limit) : out;
	}

	@Nullable
	private Entity byToken(ServerLevel level) {
		ServerPlayer p = level.m_7654_().m_6846_().m_11255_(token);
		if (p != null) return p;
		// Lookup by entity number exists only in this stub; the real selector accepts just a
		// player name or a UUID.
		if (token.matches("\\d+")) return level.m_6815_(Integer.parseInt(token));
		try {
			return level.m_8791_(UUID.fromString(token));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private boolean matches(Entity e) {
		if (type != null && type.equals(BuiltInRegistries.f_256780_.m_7981_(e.m_6095_())) == notType) return false;
		return name == null || name.equals(e.m_7755_().getString());
	}
}
