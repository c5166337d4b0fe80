// Stand-in for net.minecraft.client.Minecraft: the one headless client of this JVM: its level, player, screen, options, font, camera and renderers.
package net.minecraft.client;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
	/** Packed light of a fully lit place (light is not drawn here). */
	private static final int FULL_BRIGHT = 0xF000F0;
	@Nullable
	private static Minecraft instance;
	/** font */
	public final Font f_91062_ = new Font();
	/** options */
	public final Options f_91066_ = new Options();
	/** gameRenderer */
	public final GameRenderer f_91063_ = new GameRenderer(this);
	/** level */
	@Nullable
	public ClientLevel f_91073_;
	/** player */
	@Nullable
	public LocalPlayer f_91074_;
	/** gameMode */
	@Nullable
	public MultiPlayerGameMode f_91072_;
	/** screen */
	@Nullable
	public Screen f_91080_;
	private final Window window = new Window(1920, 1080, 3);
	private final RenderBuffers renderBuffers = new RenderBuffers();
	private final ModelManager modelManager = new ModelManager();
	private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager.m_119430_());
	private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
	private final ItemColors itemColors = new ItemColors();
	private final BlockColors blockColors = new BlockColors();
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(f_91063_.m_109153_());
	@Nullable
	private Entity cameraEntity;

	/** getInstance: the client, made on first use. */
	public static Minecraft m_91087_() {
		if (instance == null) instance = new Minecraft();
		return instance;
	}

	/** setScreen: the old screen is told it was removed; the new one is sized to the window and built. */
	public void m_91152_(@Nullable Screen screen) {
		Screen old = f_91080_;
		f_91080_ = screen;
		if (old != null && old != screen) old.m_7861_();
		if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
	}

	/** tick: one client tick: the player and the open screen tick between the start and end ClientTickEvents. */
	public void m_91398_() {
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
		if (f_91074_ != null) f_91074_.m_8119_();
		if (f_91080_ != null) f_91080_.m_86600_();
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
		frame();
	}

	/** One frame after each tick: the render tick events around the level's drawing: the entities near the camera, then the drawing stages (the drawing is inert). */
	private void frame() {
		MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START));
		if (f_91073_ != null) {
			Entity camera = m_91288_();
			Vec3 eye = f_91063_.m_109153_().m_90583_();
			PoseStack pose = new PoseStack();
			for (Entity e : f_91073_.m_6249_(camera, camera.m_20191_().m_82400_(64), e -> entityRenderDispatcher.m_114382_(e) != null))
				entityRenderDispatcher.m_114384_(e, e.m_20185_() - eye.f_82479_, e.m_20186_() - eye.f_82480_, e.m_20189_() - eye.f_82481_,
						e.m_146908_(), 1f, pose, renderBuffers.m_110104_(), FULL_BRIGHT);
			for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
				MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), f_91063_.m_109153_()));
		}
		MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END));
	}

	/** getCameraEntity: the entity set as camera, else the player. */
	@Nullable
	public Entity m_91288_() {
		return cameraEntity != null ? cameraEntity : f_91074_;
	}

	/** setCameraEntity */
	public void m_91118_(@Nullable Entity entity) {
		this.cameraEntity = entity;
	}

	/** getEntityRenderDispatcher */
	public EntityRenderDispatcher m_91290_() {
		return entityRenderDispatcher;
	}

	/** getWindow */
	public Window m_91268_() {
		return window;
	}

	/** renderBuffers */
	public RenderBuffers m_91269_() {
		return renderBuffers;
	}

	/** getBlockRenderer */
	public BlockRenderDispatcher m_91289_() {
		return blockRenderer;
	}

	/** getItemRenderer */
	public ItemRenderer m_91291_() {
		return itemRenderer;
	}

	/** getModelManager */
	public ModelManager m_91304_() {
		return modelManager;
	}

	public ItemColors getItemColors() {
		return itemColors;
	}

	public BlockColors getBlockColors() {
		return blockColors;
	}
}
