// Stand-in for net.minecraft.client.gui.screens.inventory.InventoryScreen: the player's own inventory screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
	public InventoryScreen(Player player) {
		super(player.f_36095_, player.m_150109_(), Component.m_237115_("container.crafting"));
	}

	/** renderEntityInInventoryFollowsMouse: inert. */
	public static void m_274545_(GuiGraphics g, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
	}

	@Override
	protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
	}

	/** render: the screen, the player's active effects beside it (name, level, time left), then the tooltip of the stack under the mouse. */
	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.m_88315_(g, mouseX, mouseY, partialTick);
		int y = f_97736_;
		for (MobEffectInstance e : f_96541_.f_91074_.m_21220_()) {
			int s = e.m_19557_() / 20;
			g.m_280056_(f_96547_, Component.m_237115_(e.m_19576_()).getString() + " " + (e.m_19564_() + 1) + " " + s / 60 + ":" + String.format("%02d", s % 60),
					f_97735_ - 120, y, 0xFFFFFF, true);
			y += 12;
		}
		m_280072_(g, mouseX, mouseY);
	}
}
