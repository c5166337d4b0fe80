// Stand-in for net.minecraft.world.item.ItemStack: an item with a count and an optional NBT tag (damage, enchantments, names, mod data).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
	/** EMPTY */
	public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);
	@Nullable
	private final Item item;
	private int count;
	@Nullable
	private CompoundTag tag;

	public ItemStack(@Nullable ItemLike item) {
		this(item, 1);
	}

	public ItemStack(@Nullable ItemLike item, int count) {
		this(item, count, null);
	}

	/**
	 * Here the third argument becomes the item tag. In Forge, this constructor's third argument
	 * holds capability data instead, and the item tag stays null.
	 */
	public ItemStack(@Nullable ItemLike item, int count, @Nullable CompoundTag tag) {
		this.item = item == null ? null : item.m_5456_();
		this.count = count;
		this.tag = tag;
	}

	/** of: reads {id, Count, tag}; an unknown id gives EMPTY. */
	public static ItemStack m_41712_(CompoundTag nbt) {
		Item item = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(nbt.m_128461_("id")));
		if (item == null || item == Items.f_41852_) return f_41583_;
		return new ItemStack(item, nbt.m_128445_("Count"), nbt.m_128425_("tag", 10) ? nbt.m_128469_("tag").m_6426_() : null);
	}

	/** save: writes {id, Count, tag} into the given tag. */
	public CompoundTag m_41739_(CompoundTag nbt) {
		ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
		nbt.m_128359_("id", id == null ? "minecraft:air" : id.toString());
		nbt.m_128344_("Count", (byte) count);
		if (tag != null) nbt.m_128365_("tag", tag.m_6426_());
		return nbt;
	}

	/** isEmpty */
	public boolean m_41619_() {
		return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
	}

	public boolean isEmpty() {
		return m_41619_();
	}

	/** getItem */
	public Item m_41720_() {
		return m_41619_() ? Items.f_41852_ : item;
	}

	public Item getItem() {
		return m_41720_();
	}

	/** getCount */
	public int m_41613_() {
		return m_41619_() ? 0 : count;
	}

	/** setCount */
	public void m_41764_(int count) {
		this.count = count;
	}

	/** grow */
	public void m_41769_(int n) {
		m_41764_(count + n);
	}

	/** shrink */
	public void m_41774_(int n) {
		m_41764_(count - n);
	}

	public void shrink(int n) {
		m_41774_(n);
	}

	/** copy */
	public ItemStack m_41777_() {
		if (m_41619_()) return f_41583_;
		return new ItemStack(item, count, tag == null ? null : tag.m_6426_());
	}

	public ItemStack copy() {
		return m_41777_();
	}

	/** copyWithCount */
	public ItemStack m_255036_(int n) {
		if (m_41619_()) return f_41583_;
		ItemStack c = m_41777_();
		c.m_41764_(n);
		return c;
	}

	/** split: takes up to n off this stack. */
	public ItemStack m_41620_(int n) {
		int take = Math.min(n, m_41613_());
		ItemStack part = m_255036_(take);
		m_41774_(take);
		return part;
	}

	/** is(Item) */
	public boolean m_150930_(Item other) {
		return m_41720_() == other;
	}

	/** is(TagKey) */
	public boolean m_204117_(TagKey<Item> tagKey) {
		return m_41720_().m_204114_().m_203656_(tagKey);
	}

	public boolean is(TagKey<Item> tagKey) {
		return m_204117_(tagKey);
	}

	/** isSameItem */
	public static boolean m_41656_(ItemStack a, ItemStack b) {
		return a.m_150930_(b.m_41720_());
	}

	/** isSameItemSameTags */
	public static boolean m_150942_(ItemStack a, ItemStack b) {
		if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
		return a.m_150930_(b.m_41720_()) && Objects.equals(a.tag, b.tag);
	}

	/** matches: same item, count and tag. */
	public static boolean m_41728_(ItemStack a, ItemStack b) {
		return m_150942_(a, b) && a.m_41613_() == b.m_41613_();
	}

	/** getTag */
	@Nullable
	public CompoundTag m_41783_() {
		return tag;
	}

	/** getOrCreateTag */
	public CompoundTag m_41784_() {
		if (tag == null) tag = new CompoundTag();
		return tag;
	}

	/** hasTag */
	public boolean m_41782_() {
		return !m_41619_() && tag != null && !tag.m_128456_();
	}

	/** getTagElement */
	@Nullable
	public CompoundTag m_41737_(String key) {
		return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
	}

	/** getOrCreateTagElement */
	public CompoundTag m_41698_(String key) {
		if (tag == null || !tag.m_128425_(key, 10)) m_41784_().m_128365_(key, new CompoundTag());
		return tag.m_128469_(key);
	}

	/** getMaxStackSize */
	public int m_41741_() {
		return m_41720_().m_41459_();
	}

	/** isStackable */
	public boolean m_41753_() {
		return m_41741_() > 1 && (!m_41763_() || !m_41768_());
	}

	/** isDamageableItem */
	public boolean m_41763_() {
		return !m_41619_() && item.m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
	}

	/** isDamaged */
	public boolean m_41768_() {
		return m_41763_() && m_41773_() > 0;
	}

	/** getDamageValue */
	public int m_41773_() {
		return tag == null ? 0 : tag.m_128451_("Damage");
	}

	/** setDamageValue */
	public void m_41721_(int damage) {
		m_41784_().m_128405_("Damage", Math.max(0, damage));
	}

	/** getMaxDamage */
	public int m_41776_() {
		return m_41720_().m_41462_();
	}

	/** hurt: adds damage (Unbreaking may spare it); true when the stack breaks. */
	public boolean m_220157_(int amount, RandomSource random, @Nullable Player player) {
		// Unlike Minecraft, armor gets no extra chance of losing durability despite Unbreaking. A
		// negative amount is dropped here, where Minecraft applies it as repair. The player
		// argument fires no advancement trigger.
		if (!m_41763_()) return false;
		int unbreaking = EnchantmentHelper.m_44843_(Enchantments.f_44986_, this);
		int taken = 0;
		for (int i = 0; i < amount; i++) if (unbreaking == 0 || random.m_188503_(unbreaking + 1) == 0) taken++;
		if (taken <= 0) return false;
		int damage = m_41773_() + taken;
		m_41721_(damage);
		return damage >= m_41776_();
	}

	/** hurtAndBreak: damages the stack, except in creative; a broken stack runs onBroken and is used up. */
	public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
		if (entity.m_9236_().f_46443_ || !m_41763_()) return;
		Player player = entity instanceof Player p ? p : null;
		if (player != null && player.m_150110_().f_35937_) return;
		// This skips Forge's Item.damageItem hook, which can change the amount. It also skips the
		// broken-item statistic that Minecraft awards to a player.
		if (m_220157_(amount, entity.m_217043_(), player)) {
			onBroken.accept(entity);
			m_41774_(1);
			m_41721_(0);
		}
	}

	/** isEdible */
	public boolean m_41614_() {
		return m_41720_().m_41472_();
	}

	/** Forge: the food of this stack for an eater. */
	@Nullable
	public FoodProperties getFoodProperties(@Nullable LivingEntity entity) {
		return m_41720_().getFoodProperties(this, entity);
	}

	/** Forge: burn time in a furnace of the given type. */
	public int getBurnTime(@Nullable RecipeType<?> recipeType) {
		return ForgeHooks.getBurnTime(this, recipeType);
	}

	/** Forge */
	public boolean hasCraftingRemainingItem() {
		return m_41720_().hasCraftingRemainingItem(this);
	}

	/** Forge */
	public ItemStack getCraftingRemainingItem() {
		return m_41720_().getCraftingRemainingItem(this);
	}

	/** Forge */
	public boolean canPerformAction(ToolAction action) {
		return m_41720_().canPerformAction(this, action);
	}

	/** Forge */
	public boolean canEquip(EquipmentSlot slot, Entity entity) {
		return m_41720_().canEquip(this, slot, entity);
	}

	/** getDestroySpeed */
	public float m_41691_(BlockState state) {
		return m_41720_().m_8102_(this, state);
	}

	/** isCorrectToolForDrops */
	public boolean m_41735_(BlockState state) {
		return m_41720_().isCorrectToolForDrops(this, state);
	}

	/** getAttributeModifiers: the item's own, as changed by ItemAttributeModifierEvent. */
	public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
		// This always starts from the item's modifiers. Minecraft uses the AttributeModifiers list
		// in the stack's tag instead when one is present.
		Multimap<Attribute, AttributeModifier> base = m_41720_().getAttributeModifiers(slot, this);
		ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(this, slot, base);
		MinecraftForge.EVENT_BUS.post(event);
		return event.getModifiers();
	}

	/** getEnchantmentTags */
	public ListTag m_41785_() {
		return tag == null ? new ListTag() : tag.m_128437_("Enchantments", 10);
	}

	/** isEnchanted */
	public boolean m_41793_() {
		return !m_41785_().isEmpty();
	}

	/** enchant */
	public void m_41663_(Enchantment enchantment, int level) {
		if (!m_41784_().m_128425_("Enchantments", 9)) tag.m_128365_("Enchantments", new ListTag());
		tag.m_128437_("Enchantments", 10).add(EnchantmentHelper.m_182443_(Enchantment.getKey(enchantment), level));
	}

	/** getHoverName: the custom name, else the item's name for this stack. */
	public Component m_41786_() {
		CompoundTag display = m_41737_("display");
		if (display != null && display.m_128425_("Name", 8)) {
			// A bad name here is not caught. Minecraft catches the failure, removes Name from the
			// display tag and falls back to the item's name.
			Component custom = Component.Serializer.m_130701_(display.m_128461_("Name"));
			if (custom != null) return custom;
		}
		return m_41720_().m_7626_(this);
	}

	public Component getHoverName() {
		return m_41786_();
	}

	/** getTooltipLines: the name, the item's hover text, then what ItemTooltipEvent's listeners change. */
	public List<Component> m_41651_(@Nullable Player player, TooltipFlag flag) {
		List<Component> lines = new ArrayList<>();
		// Only the name and the item's hover text are gathered. Minecraft also adds lines such as
		// lore, enchantments and attribute modifiers.
		lines.add(m_41786_());
		m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
		MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag));
		return lines;
	}

	/** use */
	public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
		return m_41720_().m_7203_(level, player, hand);
	}

	/** useOn */
	public InteractionResult m_41661_(UseOnContext context) {
		return m_41720_().m_6225_(context);
	}

	/** finishUsingItem */
	public ItemStack m_41671_(Level level, LivingEntity entity) {
		return m_41720_().m_5922_(this, level, entity);
	}

	/** getUseDuration */
	public int m_41779_() {
		return m_41720_().m_8105_(this);
	}

	/** interactLivingEntity */
	public InteractionResult m_41647_(Player player, LivingEntity target, InteractionHand hand) {
		return m_41720_().m_6880_(this, player, target, hand);
	}

	/** hurtEnemy */
	public void m_41640_(LivingEntity target, Player attacker) {
		// The item's boolean result is dropped. Minecraft awards an item-used statistic when it is
		// true.
		m_41720_().m_7579_(this, target, attacker);
	}

	/** inventoryTick */
	public void m_41666_(Level level, Entity entity, int slot, boolean selected) {
		m_41720_().m_6883_(this, level, entity, slot, selected);
	}

	/** onCraftedBy */
	public void m_41678_(Level level, Player player, int amount) {
		// amount is ignored here. Minecraft awards the crafted statistic by that amount.
		m_41720_().m_7836_(this, level, player);
	}

	/** isItemEnabled: every item is enabled here. */
	public boolean m_246617_(FeatureFlagSet flags) {
		// Minecraft instead checks the item's required feature flags.
		return true;
	}

	@Override
	public String toString() {
		return m_41613_() + " " + m_41720_();
	}
}
