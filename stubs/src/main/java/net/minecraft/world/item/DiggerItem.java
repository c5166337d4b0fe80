// Stand-in for net.minecraft.world.item.DiggerItem: a tool fast on the blocks of its mineable tag, with a mining level.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

public class DiggerItem extends TieredItem {
	private static final TagKey<Block> NEEDS_DIAMOND = BlockTags.create(new ResourceLocation("needs_diamond_tool"));
	private static final TagKey<Block> NEEDS_IRON = BlockTags.create(new ResourceLocation("needs_iron_tool"));
	private static final TagKey<Block> NEEDS_STONE = BlockTags.create(new ResourceLocation("needs_stone_tool"));
	private final TagKey<Block> blocks;
	private final float attackDamageBaseline;
	private final float attackSpeed;
	/** The dig action of the mineable tag: mineable/axe digs as "axe_dig". */
	private final ToolAction digAction;

	public DiggerItem(float attackDamage, float attackSpeed, Tier tier, TagKey<Block> blocks, Properties properties) {
		super(tier, properties);
		this.blocks = blocks;
		this.attackDamageBaseline = attackDamage + tier.m_6631_();
		this.attackSpeed = attackSpeed;
		String path = blocks.f_203868_().m_135815_();
		this.digAction = ToolAction.get(path.substring(path.indexOf('/') + 1) + "_dig");
	}

	@Override
	public float m_8102_(ItemStack stack, BlockState state) {
		return state.m_204336_(blocks) ? m_43314_().m_6624_() : 1.0F;
	}

	@Override
	public boolean m_8096_(BlockState state) {
		int level = m_43314_().m_6604_();
		// Only the vanilla mining levels are checked here, whereas Forge asks its tier sorting
		// registry for tiers that are registered there.
		if (level < 3 && state.m_204336_(NEEDS_DIAMOND) || level < 2 && state.m_204336_(NEEDS_IRON)
				|| level < 1 && state.m_204336_(NEEDS_STONE)) return false;
		return state.m_204336_(blocks);
	}

	@Override
	public boolean canPerformAction(ItemStack stack, ToolAction action) {
		// Minecraft's DiggerItem answers no tool action itself; Forge's axes, pickaxes, shovels
		// and hoes answer their own set, which includes more than digging. Here only the dig
		// action named by the tag's path counts.
		return action == digAction;
	}

	@Override
	public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
		stack.m_41622_(2, attacker, e -> e.m_21166_(EquipmentSlot.MAINHAND));
		return true;
	}

	@Override
	public boolean m_6813_(ItemStack stack, Level level, BlockState state, net.minecraft.core.BlockPos pos, LivingEntity miner) {
		if (!level.f_46443_ && state.m_60800_(level, pos) != 0.0F) {
			stack.m_41622_(1, miner, e -> e.m_21166_(EquipmentSlot.MAINHAND));
		}
		return true;
	}

	@Override
	public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
		return handModifiers(slot, attackDamageBaseline, attackSpeed);
	}

	/** The attack damage and speed a weapon or tool adds in the main hand. */
	static Multimap<Attribute, AttributeModifier> handModifiers(EquipmentSlot slot, double damage, double speed) {
		Multimap<Attribute, AttributeModifier> out = new Multimap<>();
		if (slot == EquipmentSlot.MAINHAND) {
			out.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Tool modifier", damage, AttributeModifier.Operation.ADDITION));
			out.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Tool modifier", speed, AttributeModifier.Operation.ADDITION));
		}
		return out;
	}
}
