// Stand-in launcher's own (no Minecraft counterpart): the console's player actions, done as the client aims and the server handles them.
package net.minecraft.client.main;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

final class Actions {
	private static final double SERVER_SLACK = 1.5;
	private final Main main;

	Actions(Main main) {
		this.main = main;
	}

	private ServerPlayer player() {
		return main.player;
	}

	static BlockPos pos(String[] a, int i) {
		return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
	}

	/** An entity by the number `entities` prints. */
	Entity entity(String id) {
		Entity e = player().m_284548_().m_6815_(Integer.parseInt(id));
		if (e == null || e.m_213877_()) throw new IllegalArgumentException("No entity " + id);
		return e;
	}

	private double blockReach() {
		return player().m_21133_(ForgeMod.BLOCK_REACH.get()) + (player().m_150110_().f_35937_ ? 0.5 : 0.0);
	}

	private boolean reaches(Vec3 at, double reach) {
		if (player().m_146892_().m_82557_(at) <= reach * reach) return true;
		main.out.accept("Too far away");
		return false;
	}

	/** What the crosshair points at: the nearer of an entity in entity reach and a block in block reach. */
	private HitResult pick() {
		ServerPlayer p = player();
		Vec3 eye = p.m_146892_(), look = p.m_20154_();
		HitResult block = p.m_9236_().m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(blockReach())), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p));
		double reach = p.m_21133_(ForgeMod.ENTITY_REACH.get());
		Vec3 to = eye.m_82549_(look.m_82490_(reach));
		EntityHitResult e = net.minecraft.world.entity.projectile.ProjectileUtil.m_37287_(p, eye, to, p.m_20191_().m_82369_(look.m_82490_(reach)).m_82400_(1.0),
				x -> !x.m_5833_() && x.m_6087_(), reach * reach);
		if (e != null && (block.m_6662_() == HitResult.Type.MISS || eye.m_82557_(e.m_82450_()) < eye.m_82557_(block.m_82450_()))) return e;
		return block;
	}

	/** use [x y z [face]]: right-click the block (looking at it) or, without a position, whatever the crosshair shows. */
	void use(String[] a) {
		if (a.length < 4) {
			rightClick(pick());
			return;
		}
		BlockPos pos = pos(a, 1);
		Vec3 centre = Vec3.m_82512_(pos);
		Vec3 from = player().m_146892_().m_82546_(centre);
		Direction face = a.length > 4 ? Direction.valueOf(a[4].toUpperCase()) : Direction.m_122366_(from.f_82479_, from.f_82480_, from.f_82481_);
		Vec3 at = centre.m_82549_(new Vec3(face.m_122429_(), face.m_122430_(), face.m_122431_()).m_82490_(0.5));
		main.look(at, false);
		if (reaches(centre, blockReach() + SERVER_SLACK)) rightClick(new BlockHitResult(at, face, pos, false));
	}

	/** interact N: right-click the entity, looking at it. */
	void interact(Entity target) {
		Vec3 at = target.m_20191_().m_82399_();
		main.look(at, false);
		if (reaches(at, player().m_21133_(ForgeMod.ENTITY_REACH.get()) + 3.0)) rightClick(new EntityHitResult(target, at));
	}

	/** Minecraft's right click: each hand in turn, on the entity or block hit, then the item in the air, until one takes it. */
	private void rightClick(HitResult hit) {
		ServerPlayer p = player();
		ServerLevel level = p.m_284548_();
		String what = hit instanceof EntityHitResult eh ? "entity " + eh.m_82443_().m_19879_()
				: hit instanceof BlockHitResult bh && hit.m_6662_() == HitResult.Type.BLOCK ? "block " + bh.m_82425_().m_123341_() + " " + bh.m_82425_().m_123342_() + " "
						+ bh.m_82425_().m_123343_() + " " + bh.m_82434_().m_7912_() : "the air";
		InteractionResult r = InteractionResult.PASS;
		for (InteractionHand hand : InteractionHand.values()) {
			ItemStack stack = p.m_21120_(hand);
			// Only the entity's interact is tried, without Minecraft's interactAt at the exact hit
			// point that comes before it.
			if (hit instanceof EntityHitResult eh) r = p.m_36157_(eh.m_82443_(), hand);
			else if (hit instanceof BlockHitResult bh && hit.m_6662_() == HitResult.Type.BLOCK) r = p.f_8941_.m_7179_(p, level, stack, hand, bh);
			if (r.m_19077_() || r == InteractionResult.FAIL) break;
			if (!stack.m_41619_()) {
				r = p.f_8941_.m_6261_(p, level, stack, hand);
				if (r.m_19077_()) break;
			}
		}
		// The main hand swings whichever hand acted; Minecraft swings the hand used, and only when
		// the result asks for it.
		if (r.m_19077_() && !p.m_6117_()) p.m_6674_(InteractionHand.MAIN_HAND);
		main.out.accept("Used " + what + ": " + r);
	}

	/** attack [N]: hit the entity (or the one under the crosshair) and swing; an empty swing still swings. */
	void attack(@Nullable Entity target) {
		ServerPlayer p = player();
		if (target == null && pick() instanceof EntityHitResult eh) target = eh.m_82443_();
		if (target != null) {
			Vec3 at = target.m_20191_().m_82399_();
			main.look(at, false);
			if (!reaches(at, p.m_21133_(ForgeMod.ENTITY_REACH.get()) + 3.0)) return;
			p.m_5706_(target);
		}
		p.m_6674_(InteractionHand.MAIN_HAND);
		main.out.accept(target == null ? "Swung" : "Attacked entity " + target.m_19879_());
	}

	/** break x y z: the player breaks the block, looking at it. */
	void destroy(BlockPos pos) {
		Vec3 centre = Vec3.m_82512_(pos);
		main.look(centre, false);
		if (!reaches(centre, blockReach() + SERVER_SLACK)) return;
		boolean broken = player().f_8941_.m_9280_(pos);
		player().m_6674_(InteractionHand.MAIN_HAND);
		main.out.accept((broken ? "Broke the block at " : "Could not break the block at ") + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
	}

	void hold(int slot) {
		if (!Inventory.m_36045_(slot)) throw new IllegalArgumentException("Only hotbar slots 0-8 can be held");
		player().m_150109_().f_35977_ = slot;
		main.out.accept("Holding " + Main.stack(player().m_21205_()));
	}

	void sneak(boolean on) {
		player().m_20260_(on);
		Minecraft.m_91087_().f_91074_.m_20260_(on);
		main.out.accept(on ? "Sneaking" : "Not sneaking");
	}

	/** craft id: lays the recipe's ingredients from the inventory into a crafting grid and takes the result, as a crafting table does. */
	void craft(ResourceLocation id) {
		ServerPlayer p = player();
		Recipe<?> recipe = p.m_9236_().m_7465_().m_44043_(id).orElseThrow(() -> new IllegalArgumentException("No recipe " + id));
		if (!(recipe instanceof CraftingRecipe)) throw new IllegalArgumentException(id + " is not a crafting recipe");
		int width = 1;
		while (width < 3 && !recipe.m_8004_(width, 3)) width++;
		Inventory inv = p.m_150109_();
		TransientCraftingContainer grid = new TransientCraftingContainer(p.f_36095_, 3, 3);
		var ingredients = recipe.m_7527_();
		for (int i = 0; i < ingredients.size(); i++) {
			Ingredient want = ingredients.get(i);
			if (want.m_43947_()) continue;
			int from = -1;
			for (int s = 0; s < inv.m_6643_() && from < 0; s++) if (want.test(inv.m_8020_(s))) from = s;
			if (from < 0) {
				giveBack(grid);
				main.out.accept("Missing an ingredient for " + id);
				return;
			}
			grid.m_6836_(i % width + i / width * 3, inv.m_7407_(from, 1));
		}
		var match = p.m_9236_().m_7465_().m_44015_(RecipeType.f_44107_, grid, p.m_9236_());
		if (match.isEmpty()) {
			giveBack(grid);
			main.out.accept("The ingredients make nothing");
			return;
		}
		ResultContainer result = new ResultContainer();
		result.m_40135_(p.m_9236_(), p, match.get());
		result.m_6836_(0, match.get().m_5874_(grid, p.m_9236_().m_9598_()));
		ResultSlot slot = new ResultSlot(p, grid, result, 0, 0, 0);
		ItemStack made = slot.m_6201_(result.m_8020_(0).m_41613_());
		slot.m_142406_(p, made);
		main.out.accept("Crafted " + Main.stack(made));
		if (!inv.m_36054_(made)) p.m_36176_(made, false);
		giveBack(grid);
	}

	private void giveBack(TransientCraftingContainer grid) {
		for (int i = 0; i < grid.m_6643_(); i++) {
			ItemStack s = grid.m_8016_(i);
			if (!s.m_41619_() && !player().m_150109_().m_36054_(s)) player().m_36176_(s, false);
		}
	}

	/** slot N [shift|right]: clicks the slot of the open menu (the inventory when none is open), as the screen sends it. */
	void slot(int index, String how) {
		Minecraft mc = Minecraft.m_91087_();
		AbstractContainerMenu menu = mc.f_91074_.f_36096_;
		ClickType type = how.equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP;
		mc.f_91072_.m_171799_(menu.f_38840_, index, how.equals("right") ? 1 : 0, type, mc.f_91074_);
		AbstractContainerMenu server = player().f_36096_;
		main.out.accept("Slot " + index + ": " + Main.stack(server.m_38853_(index).m_7993_()) + ", carried: " + Main.stack(server.m_142621_()));
	}
}
