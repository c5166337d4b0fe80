/*
 * Runs the client planning screen: tool buttons across the top, an options row beneath them that
 * buildOptions removes and rebuilds whenever the tool or a dependent choice changes, and mouse
 * input on the world that becomes PlanPacket requests to the server. On each frame the cursor is
 * ray-cast through PlanCamera into the world. The hovered block then drives a preview and a drag
 * box, which are published through PlanRender's static fields. Most picks live in static fields,
 * so they outlast the screen, while sizes, selections and widget lists belong to the instance.
 * Zones, sites, stock and the custom blueprint list are read from PlanRender, and blueprint data
 * the screen lacks is requested from the tick.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.block.FurnitureBlock;
import com.peldavik.rimcraft.colony.Blueprints;
import com.peldavik.rimcraft.colony.BuildPalette;
import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.colony.CustomBlueprints;
import com.peldavik.rimcraft.net.PlanPacket;
import com.peldavik.rimcraft.net.PlanSyncPacket;
import com.peldavik.rimcraft.net.RimNetwork;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.work.CarpentryRecipes;
import com.peldavik.rimcraft.work.FurnitureMaterials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * The overhead plan view: a row of tools, an options row beneath it that changes with the tool,
 * and clicks in the world that act on the picked block.
 */
public class PlanScreen extends Screen {

    /**
     * Order matters: the layout method creates the tool buttons in this order, and setTool maps
     * button index i back to Tool.values()[i] to mark the active one.
     */
    private enum Tool {
        AREAS, BUILD, FURNITURE, MINE, CANCEL, SAVE
    }

    /** Static, so the choices survive reopening the screen. */
    private static ColonyZones.Type areaType = ColonyZones.Type.SOW;
    /**
     * editMode mirrors areaMode == EDIT and is set together with it by the mode button. homeRemove
     * switches HOME drags between sending HOME_ADD and HOME_REMOVE.
     */
    private static boolean editMode, homeRemove;

    /**
     * The mode button advances by ordinal + 1 modulo the count, so with two values it alternates
     * ADD, EDIT, ADD.
     */
    private enum AreaMode {
        ADD, EDIT
    }

    private static AreaMode areaMode = AreaMode.ADD;
    private static boolean growing = true;
    /**
     * These flags make deletes two-step: the first press sets them and only the second sends. They
     * are instance fields, so a reopened screen always starts unarmed.
     */
    private boolean homeClearArmed, zoneDeleteArmed;
    /**
     * Id of the zone picked in edit mode, or -1 for none. It is reset when the tool, the area type
     * or the area mode changes, and after a delete.
     */
    private int selectedZone = -1;
    /**
     * The empty item here means no sapling is chosen; zone packets carry it as an empty id.
     */
    private static Item sapling = Items.f_41852_;

    /**
     * optY is the top of the options row and topH the bottom of the whole top bar. Both start at
     * the one-row layout and are recomputed by the layout method and buildOptions; clicks above
     * topH never reach the world.
     */
    private int optY = 4 + 20 + 2, topH = 48;

    private static Blueprints.Furniture furniture = Blueprints.Furniture.CHAIR;

    /**
     * building holds either "kind:" plus a Kind name or "custom:" plus a blueprint id; kind() and
     * customId() split it again by these prefixes.
     */
    private static final String KIND = "kind:", CUSTOM = "custom:";

    private static Tool tool = Tool.BUILD;
    private static Item crop = Items.f_42404_;
    private static String building = KIND + Blueprints.Kind.BEDROOM.name();
    private static Blueprints.Material material = Blueprints.Material.OAK;
    private static Blueprints.MineShape shape = Blueprints.MineShape.TUNNEL;
    /** Rotation steps, changed by the wheel, right click and the rotate button. */
    private static int turns;
    /**
     * Limits kept by the buttons and the wheel: length moves in steps of 4 between 4 and
     * maxMineLength(), width stays within 1 to 9 and levels within 1 to 8.
     */
    private static int mineLength = 16, mineLevels = 2, mineWidth = 3;
    /**
     * Building size is per instance: the constructor and each new building pick reset it to the
     * kind's defaults, so a reopened screen forgets resizing.
     */
    private int bWidth, bLength, bHeight;

    @Nullable
    private BlockPos hover, dragStart;
    /**
     * Held apart from optionWidgets so a rebuild of the options row never removes the tool
     * buttons.
     */
    private final List<Button> toolButtons = new ArrayList<>();
    /**
     * Every widget buildOptions adds; all are removed from the screen at the start of the next
     * rebuild.
     */
    private final List<AbstractWidget> optionWidgets = new ArrayList<>();
    /** Dropdowns of the options row; open ones are drawn last, over everything else. */
    private final List<Dropdown<?>> dropdowns = new ArrayList<>();
    /** The preview is rebuilt only when the hovered block or the options change. */
    @Nullable
    private BlockPos previewFor;
    /**
     * Hash of every option that shapes the preview. updatePreview compares it with a fresh hash to
     * decide whether to regenerate.
     */
    private int previewKey;
    /** Blueprint list the building dropdown was built from. */
    @Nullable
    private List<String[]> shownBlueprints;
    /** Blueprint ids already requested from the server. */
    private final Set<String> requested = new HashSet<>();
    /** Save tool: the selection's corners in x/z; its heights are selBase and selTop. */
    @Nullable
    private BlockPos selA, selB;
    /**
     * Floor and top y of the save selection. The buttons and the wheel keep selTop between selBase
     * and selBase + 31, so the selection is at most 32 tall.
     */
    private int selBase, selTop;
    @Nullable
    private EditBox nameBox;
    /**
     * Name text carried across rebuilds, because buildOptions throws the EditBox away and the save
     * case makes a new one from this text.
     */
    private String typedName = "";

    public PlanScreen() {
        super(Component.m_237115_("rimcraft.plan.title"));
        Blueprints.Kind k = kind();
        // A custom pick has no kind, so the sizes fall back to 7 by 7 by 3 until a kind is chosen.
        bWidth = k == null ? 7 : k.width;
        bLength = k == null ? 7 : k.length;
        bHeight = k == null ? 3 : k.height;
    }

    @Nullable
    private static Blueprints.Kind kind() {
        // Only a string without the kind prefix yields null. An unknown name after the prefix,
        // such as a stale static value, falls back to BEDROOM instead of failing.
        if (!building.startsWith(KIND)) return null;
        try {
            return Blueprints.Kind.valueOf(building.substring(KIND.length()));
        } catch (IllegalArgumentException e) {
            return Blueprints.Kind.BEDROOM;
        }
    }

    @Nullable
    private static String customId() {
        // "custom:hall" gives "hall"; any kind entry gives null, which the other methods use to
        // tell built-in kinds from custom blueprints.
        return building.startsWith(CUSTOM) ? building.substring(CUSTOM.length()) : null;
    }

    @Override
    protected void m_7856_() {
        // Creates the tool buttons and the exit button. It then applies the remembered tool
        // through setTool, which marks that tool's button and builds its options row.
        toolButtons.clear();
        Tool[] tools = Tool.values();
        // Two rows when one row would make the buttons narrower than 50
        int rows = (f_96543_ - 8) / tools.length - 2 >= 50 ? 1 : 2;
        // Ceiling division: six tools in two rows gives (6 + 2 - 1) / 2 = 3 per row.
        int perRow = (tools.length + rows - 1) / rows;
        // At width 300 with three per row, 292 / 3 - 2 = 95, which the cap lowers to 64.
        int bw = Math.min(64, (f_96543_ - 8) / perRow - 2);
        // With two rows, optY = 4 + 40 + 2 = 46 and topH = 68, leaving room for one 18-pixel
        // option row plus gaps.
        optY = 4 + rows * 20 + 2;
        topH = optY + 22;
        for (int i = 0; i < tools.length; i++) {
            final Tool t = tools[i];
            Button b = Button.m_253074_(Component.m_237115_("rimcraft.plan.tool." + t.name().toLowerCase()),
                            bb -> setTool(t))
                    .m_252987_(4 + (i % perRow) * (bw + 2), 4 + (i / perRow) * 20, bw, 18)
                    .m_257505_(Tooltip.m_257550_(
                            Component.m_237115_("rimcraft.plan.tool." + t.name().toLowerCase() + ".help")))
                    .m_253136_();
            toolButtons.add(m_142416_(b));
        }
        m_142416_(Button.m_253074_(Component.m_237115_("rimcraft.plan.exit"), b -> m_7379_())
                .m_252987_(f_96543_ - 64, f_96544_ - 24, 60, 20).m_253136_());
        // Reapplies the static tool, so the options row matches what was in use when the screen
        // last closed.
        setTool(tool);
    }

    private void setTool(Tool t) {
        // The save selection survives only reselecting the save tool
        if (t != tool || t != Tool.SAVE) {
            selB = null;
            selA = null;
        }
        // A zone id only makes sense within the areas tool, so switching tools drops it;
        // reselecting the same tool keeps it.
        if (t != tool) selectedZone = -1;
        tool = t;
        // Any drag in progress is dropped and its box removed from the renderer, so a half-drawn
        // area never carries over to another tool.
        dragStart = null;
        PlanRender.dragBox = null;
        for (int i = 0; i < toolButtons.size(); i++) {
            // The active tool's button is disabled, which both marks the tool in use and stops a
            // pointless re-click.
            toolButtons.get(i).f_93623_ = Tool.values()[i] != t;
        }
        // Every tool change rebuilds the options row, since each tool has its own options.
        buildOptions();
    }

    private void buildOptions() {
        // Captures the text before the old box is discarded; the SAVE case writes it into the new
        // box.
        if (nameBox != null) typedName = nameBox.m_94155_();
        for (AbstractWidget w : optionWidgets) m_169411_(w);
        optionWidgets.clear();
        dropdowns.clear();
        nameBox = null;
        int x = 4, y = optY;
        // The renderer highlights the selected zone from this copy, so it is refreshed on every
        // rebuild.
        PlanRender.selectedZone = selectedZone;
        switch (tool) {
            case AREAS -> {
                List<Dropdown.Entry<ColonyZones.Type>> types = new ArrayList<>();
                for (ColonyZones.Type t : new ColonyZones.Type[]{ColonyZones.Type.HOME,
                        ColonyZones.Type.SOW, ColonyZones.Type.CHOP,
                        ColonyZones.Type.FISH, ColonyZones.Type.DISPOSE}) {
                    types.add(new Dropdown.Entry<>(t, Component.m_237115_(t.langKey()),
                            new ItemStack(areaIcon(t))));
                }
                // A new area type drops the zone pick, because zoneAt only finds zones of one
                // type. It then rebuilds, since the HOME row and the crop or sapling lists depend
                // on the type.
                Dropdown<ColonyZones.Type> td = new Dropdown<>(x, y, 120, types, areaType,
                        t -> {
                            areaType = t;
                            selectedZone = -1;
                            buildOptions();
                        });
                dropdowns.add(td);
                optionWidgets.add(m_142416_(td));
                x += 122;
                // HOME has its own short row, with the add/remove switch and the clear button, and
                // leaves the switch before the zone options are added.
                if (areaType == ColonyZones.Type.HOME) {
                    x = option(x, y, 90, () -> Component.m_237115_(homeRemove
                            ? "rimcraft.plan.mode.remove" : "rimcraft.plan.mode.add"),
                            () -> homeRemove = !homeRemove);
                    x = option(x, y, 80, () -> Component.m_237115_(
                            homeClearArmed ? "rimcraft.plan.delete_sure"
                                    : "rimcraft.plan.delete_area"), () -> {
                        // The clear covers no drawn area, so both corners are the origin and the
                        // text is empty. The send happens only on the armed press, and the flip
                        // then disarms it again.
                        if (homeClearArmed)
                            send(PlanPacket.Action.HOME_CLEAR, BlockPos.f_121853_,
                                    BlockPos.f_121853_, "");
                        homeClearArmed = !homeClearArmed;
                    });
                    break;
                }
                // Switching modes rebuilds the row, because the edit-only options depend on
                // editMode and the selection.
                x = option(x, y, 80, () -> Component.m_237115_("rimcraft.plan.mode."
                        + areaMode.name().toLowerCase()), () -> {
                    // Back to adding leaves no stale pick, and the delete question starts anew
                    areaMode = AreaMode.values()[(areaMode.ordinal() + 1)
                            % AreaMode.values().length];
                    editMode = areaMode == AreaMode.EDIT;
                    selectedZone = -1;
                    zoneDeleteArmed = false;
                    buildOptions();
                });
                // In edit mode these options appear only once a zone is selected
                if (!editMode || selectedZone >= 0) {
                    if (editMode) x = option(x, y, 70, () -> Component.m_237115_(
                            growing ? "rimcraft.plan.edit.grow" : "rimcraft.plan.edit.shrink"),
                            () -> growing = !growing);
                    // Only one of the two lists can appear, as areaType is either SOW or CHOP or
                    // neither.
                    if (areaType == ColonyZones.Type.SOW) x = cropList(x, y);
                    if (areaType == ColonyZones.Type.CHOP) x = saplingList(x, y);
                }
                // Delete acts on the selected zone
                if (editMode && selectedZone >= 0) x = option(x, y, 70, () -> Component.m_237115_(
                        zoneDeleteArmed ? "rimcraft.plan.delete_sure" : "rimcraft.plan.delete"),
                        this::deleteSelectedZone);
            }
            case BUILD -> {
                // BUILD and FURNITURE lay out through slot(), so their options may wrap onto extra
                // rows on a narrow screen.
                flowStart(y);
                buildingList();
                Blueprints.Kind k = kind();
                if (k != null) {
                    styleList();
                    // The wall and roof-block dropdowns lead with the sentinel block entry,
                    // meaning the style's own block. Picking that entry stores null, and any other
                    // pick stores the block.
                    flowDropdown(150,
                            blockEntries("rimcraft.plan.walls_style"), wallBlock == null
                                    ? Blocks.f_50016_ : wallBlock, b -> {
                                wallBlock = b == Blocks.f_50016_ ? null : b;
                                buildOptions();
                            }, true, Component.m_237115_("rimcraft.plan.walls"))
                            .featured(PlanScreen::featuredBlock);
                    flowDropdown(150,
                            blockEntries("rimcraft.plan.roof_as_walls"), roofBlock == null
                                    ? Blocks.f_50016_ : roofBlock, b -> {
                                roofBlock = b == Blocks.f_50016_ ? null : b;
                                buildOptions();
                            }, true, Component.m_237115_("rimcraft.plan.roof_block"))
                            .featured(PlanScreen::featuredBlock);
                    List<Dropdown.Entry<Blueprints.Roof>> roofs = new ArrayList<>();
                    // Round kinds keep only the roofs that are their own round form, and their
                    // PYRAMID is labelled as a cone.
                    for (Blueprints.Roof r : Blueprints.Roof.values())
                        if (!k.round() || r.forRound() == r) {
                            String key = k.round() && r == Blueprints.Roof.PYRAMID
                                    ? "rimcraft.plan.roof.cone" : r.langKey();
                            roofs.add(new Dropdown.Entry<>(r, Component.m_237115_(key),
                                    new ItemStack(roofIcon(r))));
                        }
                    // Round buildings only take roofs in their round form
                    if (k.round()) roof = roof.forRound();
                    flowDropdown(110, roofs, roof, r -> {
                        roof = r;
                        buildOptions();
                    }, false, Component.m_237119_());
                    // Each press cycles the overhang through 0, 1, 2 and back to 0.
                    flowOption(80, () -> Component.m_237110_("rimcraft.plan.overhang",
                            overhang), () -> overhang = (overhang + 1) % 3);
                    // Width and length stay between the kind's minimum and 30; height stays
                    // between 3 and 30.
                    int minW = k.minWidth, minL = k.minLength, max = 30;
                    flowOption(16, () -> Component.m_237113_("-"),
                            () -> bWidth = Math.max(minW, bWidth - 1));
                    // The value buttons do nothing when clicked; they only show the number, which
                    // refreshLabels rereads after each +/- press.
                    flowOption(48, () -> Component.m_237110_(k.round()
                            ? "rimcraft.plan.diameter" : "rimcraft.plan.width", bWidth), () -> {});
                    flowOption(16, () -> Component.m_237113_("+"),
                            () -> bWidth = Math.min(max, bWidth + 1));
                    if (!k.round()) {
                        flowOption(16, () -> Component.m_237113_("-"),
                                () -> bLength = Math.max(minL, bLength - 1));
                        flowOption(48, () -> Component.m_237110_("rimcraft.plan.length", bLength),
                                () -> {});
                        flowOption(16, () -> Component.m_237113_("+"),
                                () -> bLength = Math.min(max, bLength + 1));
                    }
                    flowOption(16, () -> Component.m_237113_("-"), () -> {
                        bHeight = Math.max(3, bHeight - 1);
                        // The row is rebuilt only when the height crosses between one storey and
                        // several, because the storeys label and access dropdown exist only above
                        // one storey. Other steps just relabel.
                        if ((storeys() < 2) != (storeysShown < 2)) buildOptions();
                    });
                    flowOption(48, () -> Component.m_237110_("rimcraft.plan.tall", bHeight), () -> {});
                    flowOption(16, () -> Component.m_237113_("+"), () -> {
                        bHeight = Math.min(30, bHeight + 1);
                        if ((storeys() < 2) != (storeysShown < 2)) buildOptions();
                    });
                    // Remembered so the height buttons can tell when that line has been crossed.
                    storeysShown = storeys();
                    if (storeysShown > 1) {
                        flowOption(64, () -> Component.m_237110_("rimcraft.plan.storeys",
                                storeys()), () -> {});
                        List<Dropdown.Entry<Blueprints.Access>> ways = new ArrayList<>();
                        ways.add(new Dropdown.Entry<>(Blueprints.Access.STAIRS,
                                Component.m_237115_(Blueprints.Access.STAIRS.langKey()),
                                new ItemStack(Items.f_42008_)));
                        ways.add(new Dropdown.Entry<>(Blueprints.Access.LADDER,
                                Component.m_237115_(Blueprints.Access.LADDER.langKey()),
                                new ItemStack(Items.f_41963_)));
                        // Picking an access needs no rebuild, since nothing else in the row
                        // depends on it; access is part of the preview key.
                        flowDropdown(100, ways, access, a -> access = a, false,
                                Component.m_237119_());
                    }
                }
                // Each press adds one quarter-step of rotation. turns is not wrapped here, so the
                // preview and the order receive the raw count.
                flowOption(50, () -> Component.m_237115_("rimcraft.plan.rotate"), () -> turns++);
                nowSwitch();
                String id = customId();
                if (id != null) {
                    // The delete tells the server, forgets the local copy of the blueprint and
                    // returns the pick to BEDROOM, so the row never points at a removed blueprint.
                    flowOption(50, () -> Component.m_237115_("rimcraft.plan.delete"), () -> {
                        send(PlanPacket.Action.DELETE_BLUEPRINT, BlockPos.f_121853_,
                                BlockPos.f_121853_, id);
                        PlanRender.forgetBlueprint(id);
                        building = KIND + Blueprints.Kind.BEDROOM.name();
                        buildOptions();
                    });
                }
            }
            case FURNITURE -> {
                flowStart(y);
                List<Dropdown.Entry<Blueprints.Furniture>> entries = new ArrayList<>();
                for (Blueprints.Furniture f : Blueprints.Furniture.values())
                    entries.add(new Dropdown.Entry<>(f,
                            Component.m_237115_(f.langKey()), new ItemStack(f.icon())));
                flowDropdown(140, entries, furniture, f -> {
                    furniture = f;
                    buildOptions();
                }, true, Component.m_237119_());
                styleList();
                // One set of dropdowns is made per role of the chosen furniture. Material-only
                // roles get a material, plus wool for the double bed. Other roles get a block;
                // modular roles then add a material, and cushioned blocks add wool.
                for (BuildPalette.Role r : furniture.roles()) {
                    if (r.materialOnly()) {
                        flowDropdown(150, materialEntries(),
                                        roleMaterial.getOrDefault(r, MATERIAL_STYLE), m -> {
                                            // Picking the style entry removes the override, so the
                                            // palette's own material applies; no rebuild is needed
                                            // because nothing depends on it.
                                            if (m.equals(MATERIAL_STYLE)) roleMaterial.remove(r);
                                            else roleMaterial.put(r, m);
                                        }, true,
                                        Component.m_237115_("rimcraft.carpentry.material"))
                                .featured(PlanScreen::featuredMaterial);
                        if (furniture == Blueprints.Furniture.DOUBLE_BED) woolList(r);
                        continue;
                    }
                    // With no override the dropdown shows the sentinel block, which means the
                    // style's own choice for this role.
                    Block cur = roleChoice.getOrDefault(r, Blocks.f_50016_);
                    flowDropdown(150, roleEntries(r), cur, b -> {
                        if (b == Blocks.f_50016_) roleChoice.remove(r);
                        else roleChoice.put(r, b);
                        // A rebuild is needed because whether the material and wool dropdowns
                        // appear depends on the picked block.
                        buildOptions();
                    }, true, Component.m_237115_(r.langKey()));
                    // Non-modular roles take no material, so the loop moves on to the next role.
                    if (!r.modular()) continue;
                    flowDropdown(150, materialEntries(),
                                    roleMaterial.getOrDefault(r, MATERIAL_STYLE), m -> {
                                        if (m.equals(MATERIAL_STYLE)) roleMaterial.remove(r);
                                        else roleMaterial.put(r, m);
                                    }, true,
                                    Component.m_237115_("rimcraft.carpentry.material"))
                            .featured(PlanScreen::featuredMaterial);
                    // Cushioned furniture also takes a wool colour
                    if (cur instanceof FurnitureBlock fb && fb.kind.cushioned())
                        woolList(r);
                }
                flowOption(50, () -> Component.m_237115_("rimcraft.plan.rotate"), () -> turns++);
                nowSwitch();
            }
            case MINE -> {
                List<Dropdown.Entry<Blueprints.MineShape>> entries = new ArrayList<>();
                for (Blueprints.MineShape s : Blueprints.MineShape.values())
                    entries.add(new Dropdown.Entry<>(s, Component.m_237115_(s.langKey()),
                            new ItemStack(iconOf(s))));
                Dropdown<Blueprints.MineShape> d = new Dropdown<>(x, y, 120, entries, shape, s -> {
                    shape = s;
                    // Clamp the length to the new shape's maximum
                    mineLength = Math.min(maxMineLength(), mineLength);
                    buildOptions();
                });
                dropdowns.add(d);
                optionWidgets.add(m_142416_(d));
                x += 122;
                // Length moves in steps of 4: from 16 the buttons give 12 or 20, never below 4 or
                // above the shape's cap.
                x = option(x, y, 20, () -> Component.m_237113_("-"),
                        () -> mineLength = Math.max(4, mineLength - 4));
                x = option(x, y, 60, () -> Component.m_237110_("rimcraft.plan.mine_length",
                        mineLength), () -> { });
                x = option(x, y, 20, () -> Component.m_237113_("+"),
                        () -> mineLength = Math.min(maxMineLength(), mineLength + 4));
                if (shape.hasWidth()) {
                    x = option(x, y, 20, () -> Component.m_237113_("-"),
                            () -> mineWidth = Math.max(1, mineWidth - 1));
                    x = option(x, y, 50, () -> Component.m_237110_("rimcraft.plan.mine_width",
                            mineWidth), () -> { });
                    x = option(x, y, 20, () -> Component.m_237113_("+"),
                            () -> mineWidth = Math.min(9, mineWidth + 1));
                }
                if (shape == Blueprints.MineShape.COLONY) {
                    x = option(x, y, 20, () -> Component.m_237113_("-"),
                            () -> mineLevels = Math.max(1, mineLevels - 1));
                    x = option(x, y, 60, () -> Component.m_237110_("rimcraft.plan.mine_levels",
                            mineLevels), () -> { });
                    x = option(x, y, 20, () -> Component.m_237113_("+"),
                            () -> mineLevels = Math.min(8, mineLevels + 1));
                }
                // The build-now switch is offered only to players allowed to use it, and order()
                // checks that permission again when sending.
                if (mayBuildNow()) {
                    x = option(x, y, 76, () -> Component.m_237115_(buildNow
                            ? "rimcraft.plan.now_on" : "rimcraft.plan.now_off"),
                            () -> buildNow = !buildNow);
                }
            }
            case SAVE -> {
                // The save options exist only once a selection has been drawn; before that the row
                // stays empty.
                if (selA != null) {
                    x = option(x, y, 16, () -> Component.m_237113_("-"), () -> moveBase(-1));
                    x = option(x, y, 56, () -> Component.m_237110_("rimcraft.plan.floor_at",
                            selBase), () -> { });
                    x = option(x, y, 16, () -> Component.m_237113_("+"), () -> moveBase(1));
                    x = option(x, y, 16, () -> Component.m_237113_("-"),
                            () -> selTop = Math.max(selBase, selTop - 1));
                    x = option(x, y, 56, () -> Component.m_237110_("rimcraft.plan.height",
                            selTop - selBase + 1), () -> { });
                    x = option(x, y, 16, () -> Component.m_237113_("+"),
                            () -> selTop = Math.min(selBase + 32 - 1, selTop + 1));
                    nameBox = new EditBox(f_96547_, x, y, 110, 18,
                            Component.m_237115_("rimcraft.plan.name"));
                    nameBox.m_94199_(32);
                    nameBox.m_257771_(Component.m_237115_("rimcraft.plan.name"));
                    // Restores the text saved before the rebuild, so resizing or moving the
                    // selection keeps a half-typed name.
                    nameBox.m_94144_(typedName);
                    optionWidgets.add(m_142416_(nameBox));
                    x += 112;
                    x = option(x, y, 46, () -> Component.m_237115_("rimcraft.plan.save"),
                            this::saveSelection);
                    // Second row: resize the selection
                    int x2 = 4, y2 = y + 20;
                    x2 = option(x2, y2, 16, () -> Component.m_237113_("-"), () -> resizeSel(-1, 0));
                    x2 = option(x2, y2, 56, () -> Component.m_237110_("rimcraft.plan.width",
                            selB.m_123341_() - selA.m_123341_() + 1), () -> { });
                    x2 = option(x2, y2, 16, () -> Component.m_237113_("+"), () -> resizeSel(1, 0));
                    x2 = option(x2, y2, 16, () -> Component.m_237113_("-"), () -> resizeSel(0, -1));
                    x2 = option(x2, y2, 56, () -> Component.m_237110_("rimcraft.plan.length",
                            selB.m_123343_() - selA.m_123343_() + 1), () -> { });
                    x2 = option(x2, y2, 16, () -> Component.m_237113_("+"), () -> resizeSel(0, 1));
                    // Shift the whole selection without resizing it
                    x2 += 8;
                    x2 = option(x2, y2, 50, () -> Component.m_237115_("rimcraft.plan.move_west"),
                            () -> moveSel(-1, 0));
                    x2 = option(x2, y2, 50, () -> Component.m_237115_("rimcraft.plan.move_east"),
                            () -> moveSel(1, 0));
                    x2 = option(x2, y2, 50, () -> Component.m_237115_("rimcraft.plan.move_north"),
                            () -> moveSel(0, -1));
                    option(x2, y2, 50, () -> Component.m_237115_("rimcraft.plan.move_south"),
                            () -> moveSel(0, 1));
                }
            }
            case CANCEL -> { }
        }
        // Flow tools may wrap, so the bar ends 22 pixels below the last row used (oy). The save
        // tool with a selection uses two fixed rows, hence 42.
        topH = (tool == Tool.BUILD || tool == Tool.FURNITURE) ? oy + 22
                : optY + (tool == Tool.SAVE && selA != null ? 42 : 22);
        // Every rebuild also redraws the save selection box, since the selection may have just
        // changed.
        updateSelectionBox();
    }

    private int cropList(int x, int y) {
        List<Dropdown.Entry<Item>> entries = new ArrayList<>();
        // Entries are every seed that ColonyZones.Crop lists, each shown by its item name and
        // icon; the method returns the x after the list and a 2-pixel gap.
        for (Item seed : ColonyZones.Crop.allSeeds())
            entries.add(new Dropdown.Entry<>(seed, new ItemStack(seed).m_41786_(),
                    new ItemStack(seed)));
        // While editing a selected zone, the pick is sent to that zone
        Dropdown<Item> d = new Dropdown<>(x, y, 150, entries, crop,
                s -> {
                    crop = s;
                    // Only in edit mode with a zone picked does the pick reach the server;
                    // otherwise it only sets the crop for the next zone drawn.
                    if (editMode && selectedZone >= 0) send(PlanPacket.Action.ZONE_CROP,
                            BlockPos.f_121853_, BlockPos.f_121853_, idOf(s), selectedZone);
                });
        dropdowns.add(d);
        optionWidgets.add(m_142416_(d));
        return x + 152;
    }

    /** Sapling dropdown: an empty entry first, then every item tagged as a sapling. */
    private int saplingList(int x, int y) {
        List<Dropdown.Entry<Item>> entries = new ArrayList<>();
        entries.add(new Dropdown.Entry<>(Items.f_41852_,
                Component.m_237115_("rimcraft.plan.sapling_same"), ItemStack.f_41583_));
        for (Item it : saplings())
            entries.add(new Dropdown.Entry<>(it, new ItemStack(it).m_41786_(),
                    new ItemStack(it)));
        Dropdown<Item> d = new Dropdown<>(x, y, 160, entries, sapling,
                s -> {
                    sapling = s;
                    // The empty entry is sent as an empty id
                    if (editMode && selectedZone >= 0) send(PlanPacket.Action.ZONE_SAPLING,
                            BlockPos.f_121853_, BlockPos.f_121853_,
                            s == Items.f_41852_ ? "" : idOf(s), selectedZone);
                }).featured(e -> e.value() == Items.f_41852_
                        || PlanRender.stock().containsKey(idOf(e.value())));
        dropdowns.add(d);
        optionWidgets.add(m_142416_(d));
        return x + 162;
    }

    @Nullable
    private static List<Item> saplingCache;

    private static List<Item> saplings() {
        // Built once from the sapling item tag, sorted by display name and kept in a static field.
        // If the registry has no tag manager, the list stays empty.
        if (saplingCache == null) {
            List<Item> out = new ArrayList<>();
            ITagManager<Item> tags = ForgeRegistries.ITEMS.tags();
            if (tags != null) tags.getTag(ItemTags.f_13180_).forEach(out::add);
            out.sort(Comparator.comparing(
                    i -> new ItemStack(i).m_41786_().getString()));
            saplingCache = out;
        }
        return saplingCache;
    }

    /** Built-in kinds first, the custom blueprints underneath. */
    private void buildingList() {
        List<Dropdown.Entry<String>> entries = new ArrayList<>();
        for (Blueprints.Kind k : Blueprints.Kind.values())
            entries.add(new Dropdown.Entry<>(KIND + k.name(),
                    Component.m_237115_(k.langKey()), new ItemStack(iconOf(k))));
        // Remembered so the tick can notice when the server's list differs and rebuild the row.
        shownBlueprints = PlanRender.blueprints();
        // Each custom entry is a pair of id and display name, in e[0] and e[1].
        for (String[] e : shownBlueprints)
            entries.add(new Dropdown.Entry<>(CUSTOM + e[0], Component.m_237113_(e[1]),
                    new ItemStack(Items.f_42676_)));
        // A blueprint deleted elsewhere falls back to BEDROOM, so the dropdown always has an entry
        // matching building.
        if (entries.stream().noneMatch(e -> e.value().equals(building))) {
            building = KIND + Blueprints.Kind.BEDROOM.name();
        }
        flowDropdown(130, entries, building, v -> {
            building = v;
            // Reset the size to the kind's defaults
            Blueprints.Kind k = kind();
            // Custom picks keep the previous size, which the custom placement does not read.
            if (k != null) {
                bWidth = k.width;
                bLength = k.length;
                bHeight = k.height;
            }
            buildOptions();
        }, true, Component.m_237119_());
    }

    /**
     * Icons only; the switch covers every Kind, so adding a kind without an icon stops compiling.
     */
    private static Item iconOf(Blueprints.Kind k) {
        return switch (k) {
            case BEDROOM -> Items.f_42570_;
            case BARRACKS -> Items.f_42503_;
            case WAREHOUSE -> Items.f_42009_;
            case KITCHEN -> Items.f_42769_;
            case DINING -> Items.f_42008_;
            case HUT -> Items.f_42342_;
            case ROOM -> Items.f_42647_;
            case ROUND -> Items.f_42544_;
        };
    }

    private static Item roofIcon(Blueprints.Roof r) {
        return switch (r) {
            case FLAT -> Items.f_41914_;
            case GABLE -> Items.f_42008_;
            case PYRAMID -> Items.f_42092_;
            case DOME -> Items.f_41981_;
            case ARCH -> Items.f_41995_;
        };
    }

    /**
     * null means the style's default walls; the dropdown shows that as the sentinel block entry.
     */
    @Nullable
    private static Block wallBlock;
    /**
     * roofBlock null likewise means the style decides; overhang runs 0 to 2.
     */
    private static Blueprints.Roof roof = Blueprints.Roof.FLAT;
    @Nullable
    private static Block roofBlock;
    private static int overhang;
    private static Blueprints.Access access = Blueprints.Access.STAIRS;

    /** Per-role block, material and wool picks for furniture. */
    private static final Map<BuildPalette.Role, Block> roleChoice = new EnumMap<>(BuildPalette.Role.class);
    private static final Map<BuildPalette.Role, ResourceLocation> roleMaterial = new EnumMap<>(BuildPalette.Role.class);
    private static final Map<BuildPalette.Role, DyeColor> roleWool = new EnumMap<>(BuildPalette.Role.class);
    /**
     * Sentinel material id meaning use the style. It is never stored in roleMaterial, and in
     * rolesText a material-only role with wool but no material writes it as "rimcraft:style".
     */
    private static final ResourceLocation MATERIAL_STYLE = new ResourceLocation("rimcraft", "style");

    @Nullable
    private static List<Dropdown.Entry<ResourceLocation>> materialCache;

    /**
     * ox and oy are the flow cursor that slot() advances. storeysShown is the storey count the
     * current row was built for.
     */
    private int ox, oy, storeysShown;

    /** Cushion wool colour for a role; 16 stands for any wool. */
    private void woolList(BuildPalette.Role r) {
        int any = 16;
        // Entry values are dye colour ids, with 16 in front as the any-wool choice.
        List<Dropdown.Entry<Integer>> wools = new ArrayList<>();
        wools.add(new Dropdown.Entry<>(any, Component.m_237115_("rimcraft.carpentry.any_wool"),
                new ItemStack(Items.f_41870_)));
        for (DyeColor c : DyeColor.values())
            wools.add(new Dropdown.Entry<>(c.m_41060_(),
                    Component.m_237115_("color.minecraft." + c.m_41065_()),
                    new ItemStack(CarpentryRecipes.wool(c))));
        DyeColor cur = roleWool.get(r);
        // The current colour's id, or 16 with no override, picks the shown entry. Picking 16
        // removes the override, and any other id maps back to a DyeColor.
        flowDropdown(110, wools, cur == null ? any : cur.m_41060_(), i -> {
            if (i == any) roleWool.remove(r);
            else roleWool.put(r, DyeColor.m_41053_(i));
        }, false, Component.m_237115_("rimcraft.carpentry.cushion"));
    }

    /** The role picks as text: block id, then "@material" and "!wool" where chosen. */
    private static String rolesText() {
        // Example: a seat role with block id B, material M and red wool becomes B + "@M!red". A
        // non-modular role with a block is just its id, and roles with no picks are left out.
        Map<BuildPalette.Role, String> out = new EnumMap<>(BuildPalette.Role.class);
        for (BuildPalette.Role r : BuildPalette.Role.values()) {
            if (r.materialOnly()) {
                ResourceLocation mat = roleMaterial.get(r);
                DyeColor wool = roleWool.get(r);
                // A material-only role is written only if it has a material or a wool pick, for
                // example "rimcraft:style!red" for wool alone.
                if (mat != null || wool != null)
                    out.put(r, (mat == null ? "rimcraft:style" : mat.toString())
                            + (wool == null ? "" : "!" + wool.m_41065_()));
                continue;
            }
            Block b = roleChoice.get(r);
            if (!r.modular()) {
                if (b != null) out.put(r, BuildPalette.idOf(b));
                continue;
            }
            ResourceLocation mat = roleMaterial.get(r);
            DyeColor wool = roleWool.get(r);
            // A modular role with only a material or wool still needs a block to attach them to,
            // so the next line supplies one.
            if (b != null || mat != null || wool != null) {
                // A material or wool without a block falls back to the plain chair or table
                if (b == null)
                    b = r == BuildPalette.Role.SEAT ? RimBlocks.CHAIR.get() : RimBlocks.TABLE.get();
                out.put(r, BuildPalette.idOf(b) + (mat == null ? "" : "@" + mat)
                        + (wool == null ? "" : "!" + wool.m_41065_()));
            }
        }
        // The role map is turned into a single string that furniturePalette and the FURNITURE
        // build packet both carry.
        return Blueprints.encodeRoles(out);
    }

    /** Furniture materials, led by the style default; counts in stock are appended. */
    private static List<Dropdown.Entry<ResourceLocation>> materialEntries() {
        // The base entries are built once. Stock counts are added on every call, so the labels
        // follow the latest stock without rebuilding the cache.
        if (materialCache == null) {
            materialCache = new ArrayList<>();
            for (ResourceLocation m : FurnitureMaterials.all())
                materialCache.add(new Dropdown.Entry<>(m, FurnitureMaterials.name(m),
                        new ItemStack(FurnitureMaterials.item(m))));
        }
        Map<String, Integer> stock = PlanRender.stock();
        List<Dropdown.Entry<ResourceLocation>> out = new ArrayList<>();
        out.add(new Dropdown.Entry<>(MATERIAL_STYLE, Component.m_237115_("rimcraft.plan.material_style"),
                ItemStack.f_41583_));
        for (Dropdown.Entry<ResourceLocation> e : materialCache) {
            // Stock is keyed by the material id string; with 5 in stock the label reads the name
            // followed by " (5)".
            Integer n = stock.get(e.value().toString());
            out.add(n == null ? e : new Dropdown.Entry<>(e.value(), e.label()
                    .m_6881_().m_130946_(" (" + n + ")"), e.icon()));
        }
        return out;
    }

    /** Featured: the style default, wood materials and materials in stock. */
    private static boolean featuredMaterial(Dropdown.Entry<ResourceLocation> e) {
        // Wood materials are always featured, whether or not they are in stock.
        return e.value().equals(MATERIAL_STYLE) || FurnitureMaterials.woodOf(e.value()) != null
                || PlanRender.stock().containsKey(e.value().toString());
    }

    private int storeys() {
        // Counts the floors that Blueprints.storeyFloors places for the current height.
        return Blueprints.storeyFloors(bHeight).size();
    }

    private Blueprints.Spec spec() {
        Blueprints.Kind k = kind();
        // With a custom pick there is no kind, so BEDROOM is used. act() sends the blueprint id in
        // that case and does not use the spec.
        return new Blueprints.Spec(k == null ? Blueprints.Kind.BEDROOM : k, bWidth, bLength,
                bHeight, material, wallBlock, roofBlock, roof, access, overhang);
    }

    /** The style's palette with the chosen role overrides. */
    private BuildPalette furniturePalette() {
        // The chosen style's palette with the role overrides applied, used only for the furniture
        // preview; the server receives rolesText itself.
        return Blueprints.withRoles(BuildPalette.of(material), rolesText());
    }

    private void styleList() {
        List<Dropdown.Entry<Blueprints.Material>> styles = new ArrayList<>();
        for (Blueprints.Material m : Blueprints.Material.values())
            styles.add(new Dropdown.Entry<>(m, Component.m_237115_(m.langKey()), new ItemStack(m.wall)));
        // A style pick does not rebuild the row, because no option depends on it; material is in
        // the preview key, so the preview still follows.
        flowDropdown(110, styles, material, m -> material = m, false, Component.m_237119_());
    }

    @Nullable
    private static List<Dropdown.Entry<Block>> wallCache;

    /** Wall blocks, led by a style-default entry; counts in stock are appended. */
    private static List<Dropdown.Entry<Block>> blockEntries(String firstKey) {
        // The list of wall blocks is built once, and stock counts are added per call as in
        // materialEntries.
        if (wallCache == null) {
            wallCache = new ArrayList<>();
            for (Block b : BuildPalette.blocks(BuildPalette::isWallBlock))
                wallCache.add(new Dropdown.Entry<>(b, b.m_49954_(), new ItemStack(b)));
        }
        Map<String, Integer> stock = PlanRender.stock();
        List<Dropdown.Entry<Block>> out = new ArrayList<>();
        // The sentinel block entry, labelled by firstKey, stands for the style default; the walls
        // and roof-block dropdowns share this list with different labels.
        out.add(new Dropdown.Entry<>(Blocks.f_50016_, Component.m_237115_(firstKey), ItemStack.f_41583_));
        for (Dropdown.Entry<Block> e : wallCache) {
            Integer n = stock.get(BuildPalette.idOf(e.value()));
            out.add(n == null ? e : new Dropdown.Entry<>(e.value(), e.label()
                    .m_6881_().m_130946_(" (" + n + ")"), e.icon()));
        }
        return out;
    }

    /** Featured: the default, the styles' own wall blocks, and blocks in stock. */
    private static boolean featuredBlock(Dropdown.Entry<Block> e) {
        Block b = e.value();
        // The default entry is featured, along with each style's own wall block and any block in
        // stock.
        if (b == Blocks.f_50016_) return true;
        for (Blueprints.Material m : Blueprints.Material.values())
            if (m.wall == b) return true;
        return PlanRender.stock().containsKey(BuildPalette.idOf(b));
    }

    /** The first call arms the delete, the second one sends it. */
    private void deleteSelectedZone() {
        // Does nothing without a picked zone. The Delete key and the button both pass through
        // here, so both need two presses.
        if (selectedZone < 0) return;
        if (!zoneDeleteArmed) { zoneDeleteArmed = true; return; }
        send(PlanPacket.Action.ZONE_REMOVE, BlockPos.f_121853_, BlockPos.f_121853_, "", selectedZone);
        selectedZone = -1;
        zoneDeleteArmed = false;
        buildOptions(); // drop the options for a zone that is gone
    }

    /** Blocks this role accepts, led by a style-default entry; cached per role. */
    private static List<Dropdown.Entry<Block>> roleEntries(BuildPalette.Role r) {
        // Built once per role and kept in roleCache. Unlike blockEntries, it shows no stock
        // counts.
        return roleCache.computeIfAbsent(r, role -> {
            List<Dropdown.Entry<Block>> out = new ArrayList<>();
            out.add(new Dropdown.Entry<>(Blocks.f_50016_, Component.m_237115_("rimcraft.plan.role_style"), ItemStack.f_41583_));
            for (Block b : BuildPalette.blocks(role.accepts))
                out.add(new Dropdown.Entry<>(b, b.m_49954_(), new ItemStack(b)));
            return out;
        });
    }

    private static final Map<BuildPalette.Role, List<Dropdown.Entry<Block>>> roleCache = new EnumMap<>(BuildPalette.Role.class);

    /** Turns the row flow on: every following option takes the next free field, wrapping as it must. */
    private void flowStart(int y) {
        // Must be called before any flowOption or flowDropdown in a case, since slot() starts from
        // this cursor.
        ox = 4;
        oy = y;
    }

    /** The next free field, whatever the tool put before it. */
    private int[] slot(int w) {
        // A field that would pass the right margin wraps to a new row, unless it is already first
        // in its row. Example at width 320: ox 250 with w 80 gives 330 > 316, so it moves to x 4
        // and oy grows by 20.
        if (ox + w > f_96543_ - 4 && ox > 4) { ox = 4; oy += 20; }
        int[] at = {ox, oy};
        // Fields are separated by a 2-pixel gap.
        ox += w + 2;
        return at;
    }

    /** A button in the next free field. */
    private void flowOption(int w, Supplier<Component> label, Runnable action) {
        int[] at = slot(w);
        option(at[0], at[1], w, label, action);
    }

    /** A dropdown in the next free field. */
    private <T> Dropdown<T> flowDropdown(int w, List<Dropdown.Entry<T>> entries, T current,
                                         Consumer<T> onSelect, boolean search,
                                         Component prefix) {
        int[] at = slot(w);
        // The prefix labels the dropdown, and an empty prefix shows none; searchable lists accept
        // typed filtering.
        Dropdown<T> d = new Dropdown<>(at[0], at[1], w, entries, current, onSelect).prefix(prefix);
        if (search) d.searchable();
        dropdowns.add(d);
        optionWidgets.add(m_142416_(d));
        return d;
    }

    private static Item iconOf(Blueprints.MineShape s) {
        return switch (s) {
            case TUNNEL -> Items.f_42427_;
            case WIDE -> Items.f_42385_;
            case STAIRS -> Items.f_41965_;
            case COLONY -> Items.f_42449_;
        };
    }

    /** Colony mines are capped shorter than the rest. */
    private static int maxMineLength() {
        // Example: from a 128-long tunnel, the + button stops at 128, but in COLONY it stops at
        // 48.
        return shape == Blueprints.MineShape.COLONY ? 48 : 128;
    }

    /**
     * Places a button of width w at x, y and returns the x after it plus a 2-pixel gap, so calls
     * chain across a row. Each click runs the action, then rereads every label, so counters update
     * without a rebuild.
     */
    private int option(int x, int y, int w, Supplier<Component> label,
                       Runnable action) {
        Button[] self = new Button[1];
        self[0] = Button.m_253074_(label.get(), b -> {
                    action.run();
                    refreshLabels();
                }).m_252987_(x, y, w, 18).m_253136_();
        // The supplier is kept so refreshLabels can evaluate it again; labels captured from
        // instance fields show their current values.
        labels.put(self[0], label);
        optionWidgets.add(m_142416_(self[0]));
        return x + w + 2;
    }

    /** Label suppliers, read again after every option click. */
    private final Map<Button, Supplier<Component>> labels =
            new HashMap<>();

    private void refreshLabels() {
        // Only option buttons registered through option() have a supplier; tool buttons and
        // dropdowns are skipped.
        for (AbstractWidget o : optionWidgets)
            if (o instanceof Button b) {
                var s = labels.get(b);
                if (s != null) b.m_93666_(s.get());
            }
        // The save box is redrawn too, because the floor, height and move buttons change it.
        updateSelectionBox();
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Camera keys stay off while a text field or a dropdown search takes letters
        PlanCamera.typing = (nameBox != null && nameBox.m_93696_())
                || dropdowns.stream().anyMatch(Dropdown::isSearching);
        // Rebuild the options when the blueprint list changed, unless a list is open
        if (tool == Tool.BUILD && shownBlueprints != null
                && !sameList(shownBlueprints, PlanRender.blueprints())
                && dropdowns.stream().noneMatch(Dropdown::isOpen)) buildOptions();
        // Ask once for the data of a custom blueprint the screen does not have yet
        String id = customId();
        // requested.add returns false for an id already asked for, so each id is requested at most
        // once per screen; saveSelection removes it to allow a fresh fetch.
        if (tool == Tool.BUILD && id != null && PlanRender.blueprintData(id) == null && requested.add(id))
            send(PlanPacket.Action.GET_BLUEPRINT, BlockPos.f_121853_, BlockPos.f_121853_, id);
    }

    private static boolean sameList(List<String[]> a, List<String[]> b) {
        // Lists of different length differ; otherwise entries are compared pairwise by id and
        // name.
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++)
            if (!a.get(i)[0].equals(b.get(i)[0]) || !a.get(i)[1].equals(b.get(i)[1])) return false;
        return true;
    }

    @Override
    public void m_7379_() {
        // Both ways of leaving clear the typing flag, the preview and the drag box, and leave the
        // camera, so nothing from the plan view stays on screen.
        PlanCamera.typing = false;
        PlanCamera.exit(false);
        PlanRender.preview = List.of();
        PlanRender.dragBox = null;
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        PlanCamera.typing = false;
        PlanRender.preview = List.of();
        PlanRender.dragBox = null;
        PlanCamera.exit(false);
        super.m_7861_();
    }

    /** Moves the floor of the selection, keeping its height. */
    private void moveBase(int d) {
        // Example: with base 64 and top 67 the height is 3, so moving up one gives base 65 and top
        // 68.
        int h = selTop - selBase;
        selBase += d;
        selTop = selBase + h;
    }

    /** Resizes the selection from its far corner, 1 to 32 blocks per side. */
    private void resizeSel(int dx, int dz) {
        if (selA == null || selB == null) return;
        // The near corner stays put and only selB moves. Example: x from 10 to 14 is 5 wide; dx 1
        // gives 6, so selB.x becomes 15. Each side stays within 1 to 32.
        int w = Math.max(1, Math.min(32, selB.m_123341_() - selA.m_123341_() + 1 + dx));
        int l = Math.max(1, Math.min(32, selB.m_123343_() - selA.m_123343_() + 1 + dz));
        // Corners always have y 0; the heights live in selBase and selTop.
        selB = new BlockPos(selA.m_123341_() + w - 1, 0, selA.m_123343_() + l - 1);
        buildOptions(); // also redraws the box in its new size
    }

    /** Shifts the selection without changing its size. */
    private void moveSel(int dx, int dz) {
        if (selA == null || selB == null) return;
        selA = selA.m_7918_(dx, 0, dz);
        selB = selB.m_7918_(dx, 0, dz);
        // Only the box needs redrawing here, since the row's labels show sizes, which a move does
        // not change.
        updateSelectionBox();
    }

    /** Normalises two corners into a selection and finds its height. */
    private void select(BlockPos a, BlockPos b) {
        Minecraft mc = Minecraft.m_91087_();
        // Example: corners (5,64,9) and (50,70,2) give x 5 to 36, because the cap trims 50 to 5 +
        // 31, z 2 to 9, and floor 64.
        int x0 = Math.min(a.m_123341_(), b.m_123341_());
        int x1 = Math.max(a.m_123341_(), b.m_123341_());
        int z0 = Math.min(a.m_123343_(), b.m_123343_());
        int z1 = Math.max(a.m_123343_(), b.m_123343_());
        x1 = Math.min(x1, x0 + 32 - 1); // at most 32 blocks per side
        z1 = Math.min(z1, z0 + 32 - 1);
        selA = new BlockPos(x0, 0, z0);
        selB = new BlockPos(x1, 0, z1);
        // The floor is the lower of the two corners
        selBase = Math.min(a.m_123342_(), b.m_123342_());
        // The top is the highest non-air block within 32 blocks of the floor
        selTop = selBase;
        if (mc.f_91073_ != null) {
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++)
                    for (int y = selBase + 32 - 1; y > selTop; y--)
                        if (!mc.f_91073_.m_8055_(m.m_122178_(x, y, z)).m_60795_()) {
                            selTop = y;
                            break;
                        }
        }
        // Rebuilding shows the save row, which appears only once selA is set.
        buildOptions();
    }

    /** Shows the save selection as the drag box while no drag is in progress. */
    private void updateSelectionBox() {
        // While a drag is under way the drag box belongs to the drag, so the selection box waits
        // until it ends.
        if (tool != Tool.SAVE || selA == null || selB == null || dragStart != null) return;
        // The max sides get +1 because block coordinates name a block's lower corner: a selection
        // from x 10 to 14 spans 10 to 15.
        PlanRender.dragBox = new AABB(
                selA.m_123341_(), selBase, selA.m_123343_(),
                selB.m_123341_() + 1, selTop + 1, selB.m_123343_() + 1);
        PlanRender.dragColor = 0xFFFFB74D;
    }

    private void saveSelection() {
        if (selA == null || selB == null || nameBox == null) return;
        String name = nameBox.m_94155_().trim();
        // A name that yields an empty id is refused, and focus moves to the field for another try.
        if (CustomBlueprints.idFor(name).isEmpty()) {
            nameBox.m_93692_(true);
            m_7522_(nameBox);
            return;
        }
        // The first corner carries the floor and the second the top, so the server receives the
        // full box.
        send(PlanPacket.Action.SAVE_BLUEPRINT, new BlockPos(selA.m_123341_(), selBase, selA.m_123343_()),
                new BlockPos(selB.m_123341_(), selTop, selB.m_123343_()), name);
        // Drop any cached copy so the saved version is fetched again, then switch to it
        String id = CustomBlueprints.idFor(name);
        PlanRender.forgetBlueprint(id);
        requested.remove(id);
        typedName = "";
        selB = null;
        selA = null;
        PlanRender.dragBox = null;
        // Switching to BUILD with the new id shows the saved blueprint. The tick then requests its
        // data because the cached copy was dropped.
        building = CUSTOM + id;
        setTool(Tool.BUILD);
    }

    @Nullable
    private BlockPos pick(double mx, double my) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return null;
        // ray[0] is the origin and ray[1] the direction; the cast reaches 200 blocks.
        Vec3[] ray = PlanCamera.ray(mx, my, f_96543_, f_96544_);
        Vec3 end = ray[0].m_82549_(ray[1].m_82490_(200));
        // Only fishing zones stop on source fluid, so water surfaces can be picked; other tools
        // look through fluids to the ground.
        var fluid = zoneType() == ColonyZones.Type.FISH
                ? ClipContext.Fluid.SOURCE_ONLY
                : ClipContext.Fluid.NONE;
        BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(
                ray[0], end, ClipContext.Block.OUTLINE,
                fluid, mc.f_91074_));
        // A miss returns null, which blocks actions and hides the preview.
        return hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82425_() : null;
    }

    /** Horizontal direction of the camera's yaw. */
    private Direction facing() {
        return Direction.m_122364_(PlanCamera.yaw());
    }

    private void updatePreview() {
        // Only the build, mine and furniture tools have a preview; other tools, or no hovered
        // block, clear it.
        if (hover == null || (tool != Tool.BUILD && tool != Tool.MINE
                && tool != Tool.FURNITURE)) {
            PlanRender.preview = List.of();
            previewFor = null;
            return;
        }
        String id = customId();
        CustomBlueprints.Data data = id == null ? null : PlanRender.blueprintData(id);
        // facing() is part of the key so turning the camera regenerates mine previews. data !=
        // null is included so the preview appears once blueprint data arrives.
        int key = Objects.hash(tool, building, furniture, material, turns, bWidth, bLength, bHeight,
                shape, mineLength, mineLevels, mineWidth, facing(), data != null, wallBlock, roof,
                roofBlock, overhang, access, roleChoice.hashCode(), roleMaterial.hashCode(),
                roleWool.hashCode());
        // Same block and same options: the previous preview is kept, saving a regeneration every
        // frame.
        if (hover.equals(previewFor) && key == previewKey) return;
        previewFor = hover;
        previewKey = key;
        // Mine previews are drawn through the terrain
        PlanRender.previewThrough = tool == Tool.MINE;
        if (tool == Tool.FURNITURE)
            PlanRender.preview = Blueprints.furniture(furniture, hover.m_7494_(), turns, furniturePalette());
        else if (tool == Tool.MINE)
            PlanRender.preview = Blueprints.mine(shape, hover, facing(), mineLength, mineLevels, mineWidth);
        else if (id != null)
            PlanRender.preview = data == null ? List.of()
                    : CustomBlueprints.place(data, hover, turns);
        else PlanRender.preview = Blueprints.generate(spec(), hover, turns);
        // Every preview, whatever its source, passes through wholePieces before it is shown.
        PlanRender.preview = Blueprints.wholePieces(PlanRender.preview);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The hovered block is picked again every frame, so the preview and the coordinates follow
        // the cursor even while it is still.
        hover = pick(mouseX, mouseY);
        updatePreview();
        if (dragStart != null && hover != null) {
            PlanRender.dragBox = new AABB(
                    Math.min(dragStart.m_123341_(), hover.m_123341_()),
                    Math.min(dragStart.m_123342_(), hover.m_123342_()),
                    Math.min(dragStart.m_123343_(), hover.m_123343_()),
                    Math.max(dragStart.m_123341_(), hover.m_123341_()) + 1,
                    Math.max(dragStart.m_123342_(), hover.m_123342_()) + 1.1,
                    Math.max(dragStart.m_123343_(), hover.m_123343_()) + 1);
            // Area drags use the zone type's colour; the save drag uses the same colour as the
            // save selection box.
            PlanRender.dragColor = zoneType() != null ? zoneType().color() : 0xFFFFB74D;
        }
        // Darkened strips behind the top bar and the bottom 40 pixels; clicks in both strips are
        // kept from the world.
        g.m_280509_(0, 0, f_96543_, topH, 0x70000000);
        g.m_280509_(0, f_96544_ - 40, f_96543_, f_96544_, 0x70000000);
        super.m_88315_(g, mouseX, mouseY, partial);
        // Open lists are drawn last so they cover the other widgets
        for (Dropdown<?> d : dropdowns) if (d.isOpen()) d.m_88315_(g, mouseX, mouseY, partial);
        Component hint = Component.m_237115_("rimcraft.plan.keys");
        g.m_280614_(f_96547_, hint, 6, f_96544_ - 34, 0xFFE0E0E0, true);
        // First match wins: the save help with a selection, then zone edit, zone add, home
        // removal, the area type's own help, and finally the tool's help.
        String helpKey = tool == Tool.SAVE && selA != null ? "rimcraft.plan.tool.save.help2"
                : zoneType() != null && zoneType() != ColonyZones.Type.HOME && editMode
                ? "rimcraft.plan.tool.zone_edit.help"
                : zoneType() != null && zoneType() != ColonyZones.Type.HOME && areaMode == AreaMode.ADD
                ? "rimcraft.plan.tool.zone_add.help"
                : zoneType() == ColonyZones.Type.HOME && homeRemove
                ? "rimcraft.plan.tool.home_remove.help"
                : zoneType() != null ? "rimcraft.plan.tool." + zoneType().name().toLowerCase() + ".help"
                : "rimcraft.plan.tool." + tool.name().toLowerCase() + ".help";
        // Name the selected zone and its size
        if (selectedZone >= 0) for (PlanSyncPacket.ZoneInfo z : PlanRender.zones()) {
            if (z.id() != selectedZone) continue;
            // floorMod keeps any synced type number within the enum, so an out-of-range value
            // cannot throw.
            var type = ColonyZones.Type.values()[Math.floorMod(z.type(), ColonyZones.Type.values().length)];
            Component sel = Component.m_237110_("rimcraft.plan.selected",
                    Component.m_237115_(type.langKey()),
                    z.max().m_123341_() - z.min().m_123341_() + 1,
                    z.max().m_123343_() - z.min().m_123343_() + 1);
            g.m_280614_(f_96547_, sel, 6, topH + 2, 0xFFFFFFFF, true);
        }
        g.m_280614_(f_96547_, Component.m_237115_(helpKey), 6, f_96544_ - 22, 0xFFFFE070, true);
        // Coordinates of the hovered block
        String info = hover == null ? "" : hover.m_123344_();
        // Progress and missing materials of the site under the cursor
        PlanSyncPacket.SiteInfo site = hover == null ? null : siteAt(hover);
        if (site != null) {
            Component line = Component.m_237110_("rimcraft.plan.site_label",
                    Blueprints.siteName(site.mine(), site.name()),
                    site.total() == 0 ? 0 : site.done() * 100 / site.total());
            g.m_280614_(f_96547_, line, f_96543_ - 6 - f_96547_.m_92852_(line), topH + 2, 0xFFFFE070, true);
            int y = topH + 14;
            for (String m : site.missing()) {
                // Each missing entry is "id=count", and a missing count shows "?". Lines stack
                // downward 10 pixels apart, right-aligned.
                String[] kv = m.split("=");
                // "#trees" reports trees still to cut, in its own colour, in place of a material.
                if (kv[0].equals("#trees")) {
                    Component trees = Component.m_237110_("rimcraft.plan.trees_to_cut",
                            kv.length > 1 ? kv[1] : "?");
                    g.m_280614_(f_96547_, trees, f_96543_ - 6 - f_96547_.m_92852_(trees), y, 0xFFFFB060, true);
                    y += 10;
                    continue;
                }
                // An id that does not parse, or names no item, shows as the raw text; "#bed"
                // stands for any bed.
                ResourceLocation rl = ResourceLocation.m_135820_(kv[0]);
                var item = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
                Component what = kv[0].equals("#bed") ? Component.m_237115_("rimcraft.item.any_bed")
                        : item == null ? Component.m_237113_(kv[0]) : new ItemStack(item).m_41786_();
                Component need = Component.m_237110_("rimcraft.plan.missing", what, kv.length > 1 ? kv[1] : "?");
                g.m_280614_(f_96547_, need, f_96543_ - 6 - f_96547_.m_92852_(need), y, 0xFFFF8080, true);
                y += 10;
            }
        }
        // Coordinates are right-aligned on the line of the key hint.
        g.m_280056_(f_96547_, info, f_96543_ - 6 - f_96547_.m_92895_(info), f_96544_ - 34, 0xFFB0B0B0, true);
    }

    /** The site whose bounds, with a small margin, contain the position. */
    @Nullable
    private PlanSyncPacket.SiteInfo siteAt(BlockPos p) {
        for (PlanSyncPacket.SiteInfo s : PlanRender.sites()) {
            // Margins: one block on x and z, two below and one above. Example: a site from y 64 to
            // 70 matches positions 62 to 71.
            if (p.m_123341_() < s.min().m_123341_() - 1 || p.m_123341_() > s.max().m_123341_() + 1
                    || p.m_123343_() < s.min().m_123343_() - 1 || p.m_123343_() > s.max().m_123343_() + 1
                    || p.m_123342_() < s.min().m_123342_() - 2 || p.m_123342_() > s.max().m_123342_() + 1) continue;
            return s;
        }
        return null;
    }

    @Nullable
    private ColonyZones.Type zoneType() {
        // Only the areas tool has a zone type; other tools give null, which the help text and the
        // picker rely on.
        return tool == Tool.AREAS ? areaType : null;
    }

    private static Item areaIcon(ColonyZones.Type t) {
        return switch (t) {
            case HOME -> Items.f_42660_;
            case SOW -> Items.f_42404_;
            case CHOP -> Items.f_42799_;
            case FISH -> Items.f_42523_;
            case DISPOSE -> Items.f_42500_;
        };
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // An open list takes every click, inside or out
        for (Dropdown<?> d : dropdowns) {
            if (!d.isOpen()) continue;
            if (d.m_5953_(mx, my)) d.m_5716_(mx, my);
            else d.close(); // clicking away closes the list and does nothing else
            return true;
        }
        // Widgets get the click before the world does.
        if (super.m_6375_(mx, my, button)) {
            // A field keeps the focus it was clicked with; every other widget takes it
            if (m_7222_() != nameBox || nameBox == null) m_7522_(null);
            return true;
        }
        if (nameBox != null) nameBox.m_93692_(false); // click elsewhere drops the field
        m_7522_(null);
        // Clicks over the top bar or the bottom strip do not act on the world.
        if (my < topH || my > f_96544_ - 40) return false;
        BlockPos p = pick(mx, my);
        // A right click, in order: cancels a drag, clears the save selection, or rotates by one
        // turn.
        if (button == 1) {
            if (dragStart != null) { dragStart = null; PlanRender.dragBox = null; }
            else if (tool == Tool.SAVE && selA != null) {
                selB = null;
                selA = null;
                PlanRender.dragBox = null;
                buildOptions();
            } else turns++;
            return true;
        }
        // Left drags draw only with the area and save tools; otherwise the press clicks or turns the camera
        boolean drawTool = tool == Tool.AREAS || tool == Tool.SAVE;
        // A middle press, or a left press with a non-drawing tool, is held as a press that release
        // may turn into a click. So is a left press with a drawing tool while m_96637_() holds.
        if (button == 2 || (button == 0 && (!drawTool || m_96637_()))) {
            pressX = mx;
            pressY = my;
            pressButton = button;
            // lookOnly marks presses that never act on release: every middle press, and a drawing
            // tool's left press taken by the m_96637_() branch.
            lookOnly = button != 0 || drawTool;
            looking = false;
            return true;
        }
        // Only a left press on a block starts a drag.
        if (button != 0 || p == null) return false;
        if (drawTool) dragStart = p;
        return true;
    }

    /**
     * The held press: its button, where it began, and whether it has turned into looking. -1 means
     * no press is held.
     */
    private int pressButton = -1;
    private double pressX, pressY;
    private boolean looking, lookOnly;
    /** Ask for the order to be built at once; offered only to those allowed to. */
    private static boolean buildNow;

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (button == pressButton) {
            // Moving more than 4 pixels turns the press into looking around; a click acts at the press point
            if (!looking && (mx - pressX) * (mx - pressX) + (my - pressY) * (my - pressY) > 16) looking = true;
            if (looking) PlanCamera.look(dx, dy);
            return true;
        }
        // Other buttons, including a drawing drag, fall through; the drag box itself follows hover
        // in the render method.
        return super.m_7979_(mx, my, button, dx, dy);
    }

    private void act(BlockPos p) {
        switch (tool) {
            case BUILD -> {
                String id = customId();
                // Custom blueprints send their id with only the kind slot 0 and the turns.
                if (id != null) send(PlanPacket.Action.BUILD, p, p, id, order(0, turns));
                else {
                    Blueprints.Kind k = kind();
                    // Built-in kinds send the encoded spec as text and the size and style as
                    // numbers. Here the kind is not null, because building is either a kind or a
                    // custom entry.
                    send(PlanPacket.Action.BUILD, p, p, "spec:" + spec().encode(),
                            order(k.ordinal(), turns, bWidth, bLength, bHeight, material.ordinal()));
                }
            }
            // The text is "furniture:" + the furniture name + "|" + rolesText(); the size slots
            // are 0.
            case FURNITURE -> send(PlanPacket.Action.BUILD, p, p,
                    "furniture:" + furniture.name() + "|" + rolesText(),
                    order(0, turns, 0, 0, 0, material.ordinal()));
            case MINE -> send(PlanPacket.Action.MINE, p, p, "",
                    order(shape.ordinal(), facing().m_122416_(), mineLength, mineLevels, mineWidth));
            // Every tool except the areas and save tools leads here from a released click, and
            // those two act through drags.
            case CANCEL -> send(PlanPacket.Action.CANCEL, p, p, "");
            default -> { }
        }
    }

    /** The zone under the cursor, for taking a tap to it: -1 if there is none. */
    private static int zoneAt(ColonyZones.Type type, BlockPos p) {
        for (PlanSyncPacket.ZoneInfo z : PlanRender.zones()) {
            if (z.type() != type.ordinal()) continue;
            // Matches a zone of the given type whose x/z area holds the column, from two blocks
            // below its floor to four above its top.
            if (z.has(p.m_123341_(), p.m_123343_()) && p.m_123342_() >= z.min().m_123342_() - 2
                    && p.m_123342_() <= z.max().m_123342_() + 4) return z.id();
        }
        return -1;
    }

    private static String idOf(Item it) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(it);
        // An item with no registry key is sent as wheat seeds.
        return id == null ? "minecraft:wheat_seeds" : id.toString();
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // The held press ends here. A press that never moved and was not look-only acts at the
        // block under the press point, not under the release point.
        if (button == pressButton) {
            pressButton = -1;
            if (!looking && !lookOnly) {
                BlockPos p = pick(pressX, pressY);
                if (p != null) act(p);
            }
            looking = false;
            return true;
        }
        // A drag ends with its own release: the save tool selects, HOME adds or removes, and other
        // areas add, grow, shrink or select.
        if (button == 0 && dragStart != null) {
            BlockPos end = pick(mx, my);
            var type = zoneType();
            if (end != null && tool == Tool.SAVE) {
                BlockPos start = dragStart;
                // The drag is cleared before select so updateSelectionBox can draw the new
                // selection.
                dragStart = null;
                select(start, end);
                return true;
            }
            if (end != null && type == ColonyZones.Type.HOME)
                send(homeRemove ? PlanPacket.Action.HOME_REMOVE : PlanPacket.Action.HOME_ADD,
                        dragStart, end, "");
            else if (end != null && type != null) {
                // The zone reaches one block below the lower corner and two above the higher one
                BlockPos a = new BlockPos(dragStart.m_123341_(),
                        Math.min(dragStart.m_123342_(), end.m_123342_()) - 1, dragStart.m_123343_());
                BlockPos b = new BlockPos(end.m_123341_(),
                        Math.max(dragStart.m_123342_(), end.m_123342_()) + 2, end.m_123343_());
                // Releasing on the column it was pressed on is a tap
                boolean click = dragStart.m_123341_() == end.m_123341_()
                        && dragStart.m_123343_() == end.m_123343_();
                // ADD mode always sends a new zone, whether the drag was a tap or not.
                if (areaMode == AreaMode.ADD) {
                    // Sown zones carry the chosen crop, chop zones the chosen sapling
                    String what = type == ColonyZones.Type.SOW ? idOf(crop)
                            : type == ColonyZones.Type.CHOP && sapling != Items.f_41852_
                            ? idOf(sapling) : "";
                    send(PlanPacket.Action.ZONE_ADD, a, b, what, type.ordinal());
                } else if (!click && selectedZone >= 0)
                    send(growing ? PlanPacket.Action.ZONE_GROW
                            : PlanPacket.Action.ZONE_SHRINK, a, b, "", selectedZone);
                else {
                    // Select: adopt the tapped zone's choices
                    selectedZone = zoneAt(type, dragStart);
                    zoneDeleteArmed = false;
                    for (PlanSyncPacket.ZoneInfo z : PlanRender.zones()) {
                        if (z.id() != selectedZone) continue;
                        ResourceLocation rl = ResourceLocation.m_135820_(z.crop());
                        // An empty or unparseable crop id gives no item, which leaves the crop as
                        // it was but resets the sapling to the empty entry.
                        var it = rl == null || z.crop().isEmpty() ? null
                                : ForgeRegistries.ITEMS.getValue(rl);
                        if (type == ColonyZones.Type.SOW && it != null) crop = it;
                        // A chop zone without a sapling shows the empty entry
                        if (type == ColonyZones.Type.CHOP)
                            sapling = it == null ? Items.f_41852_ : it;
                    }
                    // Rebuilding shows the edit options and shows the zone's crop or sapling as
                    // the current pick.
                    buildOptions();
                }
            }
            // Every drag release clears the drag and its box, even when the release missed the
            // world.
            dragStart = null;
            PlanRender.dragBox = null;
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // An open list takes the wheel for scrolling, and nothing else moves.
        for (Dropdown<?> d : dropdowns) if (d.isOpen()) return d.m_6050_(mx, my, delta);
        if (tool == Tool.BUILD || tool == Tool.FURNITURE) {
            turns += delta > 0 ? 1 : -1;
        } else if (tool == Tool.MINE) {
            // The mine length moves by 4 per notch, held between 4 and the shape's cap.
            mineLength = Math.max(4, Math.min(maxMineLength(),
                    mineLength + (delta > 0 ? 4 : -4)));
        } else if (tool == Tool.SAVE && selA != null) {
            // On the save tool the wheel raises or lowers the top by one, within 1 to 32 rows
            // above the floor.
            selTop = Math.max(selBase, Math.min(selBase + 32 - 1,
                    selTop + (delta > 0 ? 1 : -1)));
        }
        // Labels are refreshed because the wheel changes values that option buttons display.
        refreshLabels();
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // An open list gets the first chance at each key, for example to move through or close its
        // entries.
        for (Dropdown<?> d : dropdowns) if (d.isOpen() && d.key(key)) return true;
        // While the name field is focused, key 256 leaves the field, 257 or 335 save, and every
        // other key goes to the field.
        if (nameBox != null && nameBox.m_93696_()) {
            if (key == 256) { nameBox.m_93692_(false); m_7522_(null); return true; }
            if (key == 257 || key == 335) { saveSelection(); return true; }
            nameBox.m_7933_(key, scan, mods);
            return true;
        }
        // Without a focused field, key 256 closes the screen.
        if (key == 256) { m_7379_(); return true; }
        // Delete removes the selected zone, asking first
        if (key == 261 && editMode && selectedZone >= 0 && zoneType() != null
                && zoneType() != ColonyZones.Type.HOME) {
            deleteSelectedZone();
            refreshLabels();
            return true;
        }
        // Keys are swallowed so default screen handling does not act on them while planning.
        return true; // other keys are swallowed
    }

    @Override
    public boolean m_5534_(char c, int mods) {
        // Any dropdown that takes the character stops it here, whether its list is open or not, so
        // searches receive typing first.
        for (Dropdown<?> d : dropdowns) if (d.typed(c)) return true;
        if (nameBox != null && nameBox.m_93696_()) return nameBox.m_5534_(c, mods);
        return true;
    }

    private void send(PlanPacket.Action action, BlockPos a, BlockPos b, String text, int... args) {
        // Every request leaves through this one method, with the numbers before the text as
        // PlanPacket's constructor orders them.
        RimNetwork.toServer(new PlanPacket(action, a, b, args, text));
    }

    /** Only players in creative or with permission level 2 see the switch. */
    private static boolean mayBuildNow() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // Creative mode, or a permission level of at least 2.
        return p != null && (p.m_7500_() || p.m_20310_(2));
    }

    /** Sets slot 7 of the arguments to 1 when the switch is on. */
    private static int[] order(int... args) {
        // With the switch off, or the permission gone, the arguments are sent unchanged.
        if (!buildNow || !mayBuildNow()) return args;
        // Pads with zeros to at least eight slots, so the now flag fits after short argument lists
        // such as the two-value custom build.
        int[] out = Arrays.copyOf(args, Math.max(args.length, 8));
        out[PlanPacket.NOW_ARG] = 1;
        return out;
    }

    private void nowSwitch() {
        // Shown as a flow option at the end of the BUILD and FURNITURE rows; MINE places its own
        // copy with option().
        if (!mayBuildNow()) return;
        flowOption(76, () -> Component.m_237115_(buildNow
                ? "rimcraft.plan.now_on" : "rimcraft.plan.now_off"),
                () -> buildNow = !buildNow);
    }
}
