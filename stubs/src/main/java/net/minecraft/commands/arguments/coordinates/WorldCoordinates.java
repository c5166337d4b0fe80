// Stand-in for net.minecraft.commands.arguments.coordinates.WorldCoordinates: three coordinates, each absolute or relative (~) to the command's position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public record WorldCoordinates(double[] value, boolean[] relative) {
	/** Reads "x y z"; with centre, a whole absolute x or z means the middle of that block. */
	public static WorldCoordinates parse(StringReader reader, boolean centre) throws CommandSyntaxException {
		double[] v = new double[3];
		boolean[] rel = new boolean[3];
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				if (!reader.canRead() || reader.peek() != ' ') throw reader.error("Incomplete (expected 3 coordinates)");
				reader.skip();
			}
			rel[i] = reader.canRead() && reader.peek() == '~';
			if (rel[i]) reader.skip();
			int start = reader.getCursor();
			if (!rel[i] || reader.canRead() && reader.peek() != ' ') v[i] = reader.readFloat();
			if (centre && !rel[i] && i != 1 && reader.getString().substring(start, reader.getCursor()).indexOf('.') < 0) v[i] += 0.5;
		}
		return new WorldCoordinates(v, rel);
	}

	/** getPosition */
	public Vec3 getPosition(CommandSourceStack source) {
		Vec3 at = source.m_81371_();
		return new Vec3(value[0] + (relative[0] ? at.f_82479_ : 0), value[1] + (relative[1] ? at.f_82480_ : 0), value[2] + (relative[2] ? at.f_82481_ : 0));
	}

	/** getBlockPos */
	public BlockPos getBlockPos(CommandSourceStack source) {
		return BlockPos.m_274446_(getPosition(source));
	}
}
