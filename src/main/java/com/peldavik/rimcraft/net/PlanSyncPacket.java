package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.client.PlanRender;
import com.peldavik.rimcraft.colony.ColonyBase;
import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.colony.Constructions;
import com.peldavik.rimcraft.colony.CustomBlueprints;
import com.peldavik.rimcraft.work.Stockpile;
import com.peldavik.rimcraft.work.Trees;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Sincroniza zonas, planos y edificios cercanos a la tableta de un jugador.
 *  Server→client: el cliente lo dibuja con {@link PlanRender}. */
public record PlanSyncPacket(List<ZoneInfo> zones, List<SiteInfo> sites,
                             List<String[]> blueprints, List<BlockPos> colony,
                             List<int[]> homeEdges, Map<String, Integer> stock) {

    /** Topes de celdas pendientes enviadas por sitio: uno para planos y otro, mayor, para minas.
     *  Los troncos por talar se añaden aparte, fuera del tope. */
    private static final int MAX_BLOCKS = 1500;
    /**
     * Caps on the pending cells sent per site. Mines get the larger cap.
     */
    private static final int MAX_MINE_BLOCKS = 4000;
    /** Tope de aristas del area de casa enviadas. */
    private static final int MAX_EDGES = 6000;

    /** Construye el estado a partir del mundo. */
    public static PlanSyncPacket build(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos at = player.blockPosition();

        // Solo las zonas a 192 bloques o menos del jugador.
        ColonyZones cz = ColonyZones.get(level);
        List<ZoneInfo> zones = new ArrayList<>();
        for (ColonyZones.Zone z : cz.all()) {
            // A zone is filtered by its center only. A large zone whose center is more than 192
            // blocks away (36864 squared) is left out even if its edge is close.
            if (z.center().distSqr(at) > 192.0 * 192.0) continue;    // fuera de la vista: no enviar
            // A null cell array is sent as an empty one, which the client reads as the full
            // rectangle.
            long[] cells = z.cellArray();
            zones.add(new ZoneInfo(z.id, z.type.ordinal(), z.min, z.max,
                z.type == ColonyZones.Type.CHOP ? z.sapling : z.crop.id(),
                cells == null ? new long[0] : cells));
        }

        // Planos/edificios del mundo dentro del mismo radio.
        List<SiteInfo> sites = new ArrayList<>();
        for (Constructions.Site s : Constructions.get(level).all()) {
            if (s.center().distSqr(at) > 192.0 * 192.0) continue;   // fuera de vista: no enviar
            // Se envían las primeras celdas pendientes, hasta el tope.
            List<Constructions.Target> all = s.pending(level);
            // Only the first `send` pending targets go out. The remaining ones are left off
            // without any marker.
            int send = Math.min(s.kind == Constructions.Kind.MINE ? MAX_MINE_BLOCKS : MAX_BLOCKS, all.size());
            // Troncos de los árboles a talar: hasta 4 bloques seguidos desde cada base.
            List<Long> logCols = new ArrayList<>();
            s.treesLeft(level);
            for (BlockPos tr : s.trees) {
                // Counting stops at the first non-log block, so each tree adds at most 4 positions
                // to the array.
                for (int y = 0; y < 4; y++) {
                    if (Trees.isLog(level.getBlockState(tr.above(y)))) logCols.add(tr.above(y).asLong());
                    else break;
                }
            }
            // The log positions come after the capped cells and add to the array length. Their
            // entries in `solid` stay false.
            long[] remaining = new long[send + logCols.size()];
            boolean[] solid = new boolean[remaining.length];
            for (int i = 0; i < send; i++) { remaining[i] = all.get(i).pos.asLong(); solid[i] = !all.get(i).isAir(); }
            // Índices send..send+logs.length-1: posición bloque del tronco (solid[i] queda en false).
            for (int i = 0; i < logCols.size(); i++) {
                remaining[send + i] = logCols.get(i);
            }
            List<String> missing = new ArrayList<>();
            // Each missing material is sent as a "key=value" string.
            for (Map.Entry<String, Integer> e : s.missing.entrySet()) missing.add(e.getKey() + "=" + e.getValue());
            sites.add(new SiteInfo(s.id, s.kind == Constructions.Kind.MINE, s.name,
                s.min, s.max, s.done(level), s.targets.size(),
                remaining, solid, missing, s.registered));
        }

        // Huella de la colonia: el punto de la colonia + el interior de cada edificio.
        List<BlockPos> colony = new ArrayList<>();
        ColonyBase base = ColonyBase.get(level);
        BlockPos point = ColonyBase.point(level);
        // With no colony point the list stays empty, and buildings are not sent at all.
        if (point != null) {
            colony.add(point);
            for (ColonyBase.Building b : base.buildings()) {
                colony.add(b.inside());
            }
        }
        // Contorno del ÁREA DE CASA alrededor del jugador: radio 160; el tope MAX_EDGES
        // acota el payload con casas gigantes.
        List<int[]> edges = cz.homeOutline(at, 160, MAX_EDGES);

        // Instantánea del STOCK de bloques de construcción por tipo.
        Map<String, Integer> stock = Stockpile.get(level).blocksInStock(level, 300);

        return new PlanSyncPacket(zones, sites, CustomBlueprints.list(), colony, edges, stock);
    }

    /** Una zona con su superficie exacta: {@code cells} vacío → rectángulo entero;
     *  si no, columnas {@code (x,z)} del mundo empaquetadas {@code x<<32 | z}.
     *  {@code crop} es el id del cultivo en una zona de cultivo y el sapling (id del
     *  ítem plantable) en una zona de tala (chop). */
    public record ZoneInfo(int id, int type, BlockPos min, BlockPos max, String crop, long[] cells) {
        /** Pertenencia exacta de la columna (x,z) a la zona. */
        public boolean has(int x, int z) {
            if (x < min.getX() || x > max.getX() || z < min.getZ() || z > max.getZ()) return false;
            if (cells.length == 0) return true;                      // rectángulo lleno
            // z is masked so a negative z does not sign-extend over x. For x 1 and z -1 the key is
            // 0x00000001FFFFFFFF. The lookup is a linear scan over the cells.
            long key = ((long) x << 32) | (z & 0xffffffffL);
            for (long k : cells) if (k == key) return true;
            return false;
        }
    }

    /** Plano/edificio: límites, progreso, celdas pendientes y materiales que faltan. */
    public record SiteInfo(int id, boolean mine, String name, BlockPos min, BlockPos max,
                           int done, int total, long[] remaining, boolean[] solid,
                           List<String> missing, boolean registered) {}

    /**
     * The write order (zones, blueprints, colony, edges, sites, stock) differs from the record's
     * order. read() must follow this order, not the record's.
     */
    public void write(FriendlyByteBuf b) {
        b.writeCollection(zones, (o, z) -> {
            o.writeVarInt(z.id()); o.writeVarInt(z.type());
            o.writeBlockPos(z.min()); o.writeBlockPos(z.max()); o.writeUtf(z.crop());
            o.writeLongArray(z.cells());
        });
        b.writeCollection(blueprints, (o, bp) -> { o.writeUtf(bp[0]); o.writeUtf(bp[1]); });
        b.writeCollection(colony, (o, p) -> o.writeBlockPos(p));
        b.writeCollection(homeEdges, (o, e) -> {
            // Element 2 is written as a single byte, so values outside -128..127 arrive altered.
            o.writeVarInt(e[0]); o.writeVarInt(e[1]); o.writeByte(e[2]); o.writeVarInt(e[3]);
        });
        b.writeCollection(sites, (o, p) -> {
            o.writeVarInt(p.id()); o.writeBoolean(p.mine()); o.writeUtf(p.name());
            o.writeBlockPos(p.min()); o.writeBlockPos(p.max());
            o.writeVarInt(p.done()); o.writeVarInt(p.total());
            o.writeLongArray(p.remaining());
            // The solid flags carry their own length because they are written one boolean at a
            // time.
            o.writeVarInt(p.solid().length);
            for (boolean s : p.solid()) o.writeBoolean(s);
            o.writeCollection(p.missing(), (oo, m) -> oo.writeUtf(m));
            o.writeBoolean(p.registered());
        });
        b.writeMap(stock, (o, k) -> o.writeUtf(k), (o, v) -> o.writeVarInt(v));
    }

    public static PlanSyncPacket read(FriendlyByteBuf b) {
        List<ZoneInfo> zones = b.readList(r -> new ZoneInfo(r.readVarInt(), r.readVarInt(),
            r.readBlockPos(), r.readBlockPos(), r.readUtf(), r.readLongArray()));
        List<String[]> bps = b.readList(r -> new String[] { r.readUtf(), r.readUtf() });
        List<BlockPos> colony = b.readList(FriendlyByteBuf::readBlockPos);
        // Aristas del área de casa: tres varints y un byte, en el orden de write().
        List<int[]> edges = b.readList(r -> new int[] { r.readVarInt(), r.readVarInt(),
            r.readByte(), r.readVarInt() });
        List<SiteInfo> sites = b.readList(r -> {
            int id = r.readVarInt(); boolean mine = r.readBoolean();
            String name = r.readUtf(); BlockPos min = r.readBlockPos(), max = r.readBlockPos();
            int done = r.readVarInt(), total = r.readVarInt();
            long[] rem = r.readLongArray();
            int n = r.readVarInt(); boolean[] solid = new boolean[n];
            for (int i = 0; i < n; i++) solid[i] = r.readBoolean();
            List<String> missing = r.readList(FriendlyByteBuf::readUtf);
            return new SiteInfo(id, mine, name, min, max, done, total, rem, solid, missing, r.readBoolean());
        });
        // A LinkedHashMap keeps the stock entries in the order the server wrote them.
        Map<String, Integer> stock = b.readMap(LinkedHashMap::new, FriendlyByteBuf::readUtf, FriendlyByteBuf::readVarInt);
        return new PlanSyncPacket(zones, sites, bps, colony, edges, stock);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Recibido en CLIENTE: se pasa por DistExecutor para referenciar código client-only
        // sin cargarlo en el servidor dedicado.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PlanRender.update(this));
    }
}
