/*
 * Implements one multiblock casino machine whose footprint, collision shape and game come from its
 * Machine spec. Placement checks every cell of the footprint. The server then fills each
 * non-master cell with a state whose PX, PY and PZ record its offset from the master, and masterOf
 * reverses that offset so any cell can find the master, the only cell with a block entity.
 * Breaking any cell drops one item, which carries arcade scores unless the break was in creative,
 * and clears the sibling cells, guarded by two static sets keyed by master position. Using any
 * cell opens the game's menu bound to the master.
 */
package com.evvelio.block;

import com.mojang.serialization.MapCodec;
import com.evvelio.Slots;
import com.evvelio.arcade.ArcadeMenu;
import com.evvelio.arcade.HighScores;
import com.evvelio.expansion.MachineAudioBridge;
import com.evvelio.game.GameMenu;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The one casino-machine block for every game. Shape comes from its {@link Machine} spec. */
public class CasinoMachineBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Per-cell offsets from the master. Their ranges cap a footprint at 2 wide, 3 high and 2 deep,
     * which every entry in Machines fits; a larger span would have no value to store in
     * setPlacedBy.
     */
    public static final IntegerProperty PX = IntegerProperty.create("px", 0, 1);
    public static final IntegerProperty PY = IntegerProperty.create("py", 0, 2);
    public static final IntegerProperty PZ = IntegerProperty.create("pz", 0, 1);

    // Re-entrancy guards shared by all machines, keyed by master position: CASCADING marks a
    // machine being torn down, NO_DROP marks a creative break that should drop nothing.
    private static final Set<BlockPos> CASCADING = new HashSet<>();
    /**
     * NO_DROP is filled by playerWillDestroy and emptied by onRemove, which removes the entry the
     * first time it handles that master.
     */
    private static final Set<BlockPos> NO_DROP = new HashSet<>();

    /**
     * Boxes are in pixels of a 16-pixel block: the table shape is full width and 14 high, the
     * small shape is inset 1 pixel per side, and the pedestal is a centred 10 by 10 column 15
     * high.
     */
    private static final VoxelShape TABLE_SHAPE = Block.box(0, 0, 0, 16, 14, 16);
    private static final VoxelShape SMALL_SHAPE = Block.box(1, 0, 1, 15, 14, 15);
    private static final VoxelShape PEDESTAL_SHAPE = Block.box(3, 0, 3, 13, 15, 13);

    /**
     * Fixed per block instance; the codec and every footprint loop read width, height and depth
     * from it.
     */
    public final Machine machine;

    public CasinoMachineBlock(Machine machine, BlockBehaviour.Properties props) {
        super(props);
        this.machine = machine;
        // A fresh state is the master cell facing north; placement only changes FACING, and
        // setPlacedBy sets the offsets on the other cells.
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(PX, 0).setValue(PY, 0).setValue(PZ, 0));
    }

    /**
     * Returns a ticker only on the client and only for the machine block entity type, which only
     * the master cell has; the server gets null, so nothing ticks there.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client side only: each tick is forwarded to the audio bridge.
        return level.isClientSide && type == Slots.MACHINE_BE.get()
            ? (lvl, pos, st, be) -> MachineAudioBridge.observe.accept(be) : null;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The spec is not part of Properties, so the codec reuses this block's machine when
        // rebuilding.
        return simpleCodec(props -> new CasinoMachineBlock(machine, props));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, PX, PY, PZ);
    }

    /**
     * All three offsets at zero mark the master, the one cell newBlockEntity gives a block entity.
     */
    public static boolean isMaster(BlockState s) {
        return s.getValue(PX) == 0 && s.getValue(PY) == 0 && s.getValue(PZ) == 0;
    }

    /** The horizontal direction the machine's width runs along, for a machine facing {@code f}. */
    public static Direction right(Direction f) { return f.getCounterClockWise(); }

    /** Cell (x along right, y up, z along -facing) relative to the master. */
    public static BlockPos cell(BlockPos master, Direction f, int x, int y, int z) {
        // Example: with the master at (0,64,0) facing NORTH and x=1, y=2, z=1, this moves one
        // block west (counter-clockwise of north), two up and one south, giving (-1,66,1).
        return master.relative(right(f), x).above(y).relative(f.getOpposite(), z);
    }

    /** The master cell of the multiblock this cell belongs to. */
    public static BlockPos masterOf(BlockPos pos, BlockState s) {
        Direction f = s.getValue(FACING);
        // Undoes cell: from (-1,66,1) with PX=1, PY=2, PZ=1 and FACING NORTH it moves one east,
        // two down and one north, back to (0,64,0).
        return pos.relative(right(f), -s.getValue(PX)).below(s.getValue(PY)).relative(f, s.getValue(PZ));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front faces the placing player, since facing is the opposite of the direction they
        // look.
        Direction facing = ctx.getHorizontalDirection().getOpposite();
        BlockPos master = ctx.getClickedPos();
        Level level = ctx.getLevel();
        for (int x = 0; x < machine.width(); x++) for (int y = 0; y < machine.height(); y++) for (int z = 0; z < machine.depth(); z++) {
            BlockPos p = cell(master, facing, x, y, z);
            // Returning null cancels placement if any cell, the clicked master included, would sit
            // at or above the build limit, lie outside the world border or land on a block that
            // cannot be replaced, so placement goes ahead only when the whole footprint is free.
            if (p.getY() >= level.getMaxBuildHeight() || !level.getWorldBorder().isWithinBounds(p)) return null;
            if (!level.getBlockState(p).canBeReplaced(ctx)) return null;
        }
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only the server writes the other cells; UPDATE_ALL sends them on to clients.
        if (level.isClientSide) return;
        Direction f = state.getValue(FACING);
        for (int x = 0; x < machine.width(); x++) for (int y = 0; y < machine.height(); y++) for (int z = 0; z < machine.depth(); z++) {
            // The master is already in the world from placement, so only the other cells are
            // written, each with the same FACING and its own offsets.
            if (x == 0 && y == 0 && z == 0) continue;
            level.setBlock(cell(pos, f, x, y, z),
                state.setValue(PX, x).setValue(PY, y).setValue(PZ, z), Block.UPDATE_ALL);
        }
    }

    /**
     * Always true, so no cell is removed for lack of support below or beside it.
     */
    @Override
    protected boolean canSurvive(BlockState s, LevelReader level, BlockPos pos) { return true; }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative breaks mark the master so the following onRemove skips the drop; the mark is
        // keyed by master, so breaking any cell works the same way.
        if (player.isCreative()) NO_DROP.add(masterOf(pos, state));
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Runs only on the server and only when the cell becomes something other than this block,
        // so a change between this block's own states does not tear the machine down.
        if (!newState.is(this) && !level.isClientSide) {
            BlockPos master = masterOf(pos, state);
            // Clearing the other cells runs their onRemove too; the guard keeps those nested
            // runs from dropping or clearing again.
            if (!CASCADING.contains(master)) {
                CASCADING.add(master);
                try {
                    // remove returns true when a creative mark was present, which both skips the
                    // drop and consumes the mark for this master.
                    if (!NO_DROP.remove(master)) {
                        // One item drops per machine, at the broken cell, however many cells it
                        // spans, because nested runs never reach this point.
                        ItemStack drop = new ItemStack(this);
                        // Arcade records ride out with the cabinet as block-entity data.
                        if (machine.isArcade() && level.getBlockEntity(master)
                                instanceof CasinoMachineBlockEntity be && !be.scores.isEmpty()) {
                            // The scores are read here, before the loop below can clear the master
                            // cell and before super.onRemove, so breaking a side cell or the
                            // master itself still finds the master's block entity; the tag goes
                            // onto the item, where the tooltip reads it.
                            CompoundTag tag = new CompoundTag();
                            tag.put("scores", be.scores.save());
                            BlockItem.setBlockEntityData(drop, Slots.MACHINE_BE.get(), tag);
                        }
                        Block.popResource(level, pos, drop);
                    }
                    Direction f = state.getValue(FACING);
                    for (int x = 0; x < machine.width(); x++) for (int y = 0; y < machine.height(); y++) for (int z = 0; z < machine.depth(); z++) {
                        BlockPos p = cell(master, f, x, y, z);
                        // The broken cell is already being removed by the caller, so it is
                        // skipped.
                        if (p.equals(pos)) continue;
                        BlockState s = level.getBlockState(p);
                        // Only clear cells that belong to this machine, not a neighbouring one.
                        if (s.is(this) && masterOf(p, s).equals(master)) {
                            // Each setBlock here re-enters onRemove for that cell, which finds the
                            // master in CASCADING and skips the drop and the clearing;
                            // UPDATE_SUPPRESS_DROPS keeps the cleared cells from dropping anything
                            // themselves.
                            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
                        }
                    }
                } finally {
                    // The finally block clears the guard even if clearing throws, so the master
                    // position is not left blocked for a machine later placed there.
                    CASCADING.remove(master);
                }
            }
        }
        // Called for nested runs too, so the base class still does its own removal work for every
        // cell.
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports success without opening anything; the server opens the menu and the
        // client receives it.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        BlockPos master = masterOf(pos, state);
        // Any cell resolves to the master; without its block entity the click passes through.
        if (!(level.getBlockEntity(master) instanceof CasinoMachineBlockEntity)) return InteractionResult.PASS;
        if (machine.isArcade()) {
            // Arcade machines look up an arcade factory by game id and the others a game menu
            // factory; a game with no registered factory passes.
            Slots.ArcadeFactory arcade = Slots.ARCADES.get(machine.game());
            if (arcade == null) return InteractionResult.PASS;
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> {
                ArcadeMenu am = arcade.create(id, inv);
                // Binding the master position lets the menu reach the same machine whichever cell
                // was clicked.
                am.bindMachine(master);
                return am;
            }, Component.translatable("container.slots." + machine.game())));
            return InteractionResult.CONSUME;
        }
        Slots.MenuFactory<?> factory = Slots.FACTORIES.get(machine.game());
        if (factory == null) return InteractionResult.PASS;
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> {
            GameMenu menu = factory.create(id, inv);
            menu.bindMachine(master);
            return menu;
        }, Component.translatable("container.slots." + machine.game())));
        return InteractionResult.CONSUME;
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Every cell of a machine gets the same shape, so a 2-wide table is two 14-pixel-high
        // boxes side by side.
        return switch (machine.shape()) {
            case TABLE, TANK -> TABLE_SHAPE;
            case CRATE -> SMALL_SHAPE;
            case PEDESTAL -> PEDESTAL_SHAPE;
            // CABINET, TOWER, WHEEL and ARCADE fall here and take a full block.
            default -> Shapes.block();
        };
    }

    /**
     * The block's own model is not drawn by the standard block renderer.
     */
    @Override
    protected RenderShape getRenderShape(BlockState s) { return RenderShape.INVISIBLE; }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState s) { return true; }

    /**
     * A shade brightness of 1, together with skylight passing down, keeps the cells from darkening
     * neighbours through ambient occlusion or blocking sky light.
     */
    @Override
    protected float getShadeBrightness(BlockState s, BlockGetter level, BlockPos pos) { return 1f; }

    @Override
    protected boolean propagatesSkylightDown(BlockState s, BlockGetter level, BlockPos pos) { return true; }

    /**
     * Rotation and mirroring leave the state as it is, keeping FACING consistent with the offsets
     * stored in every other cell, which masterOf relies on.
     */
    @Override
    protected BlockState rotate(BlockState s, Rotation rot) { return s; }

    @Override
    protected BlockState mirror(BlockState s, Mirror mirror) { return s; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the master holds state; other cells get null and reach it through masterOf.
        return isMaster(state) ? new CasinoMachineBlockEntity(pos, state) : null;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.slots." + machine.game() + ".desc").withStyle(ChatFormatting.GRAY));
        // The footprint is passed as width, depth, height, so a fortune wheel (2 wide, 1 deep, 3
        // high) gives 2, 1, 3.
        tip.add(Component.translatable("tooltip.slots.footprint", machine.width(), machine.depth(), machine.height())
            .withStyle(ChatFormatting.DARK_AQUA));
        CustomData data =
            stack.get(DataComponents.BLOCK_ENTITY_DATA);
        // Block entity data is present on items that onRemove dropped from a cabinet holding
        // scores.
        if (machine.isArcade() && data != null) {
            HighScores scores = HighScores
                .from(data.copyTag(), "scores");
            if (!scores.isEmpty()) {
                // Shows the first entry's score with the default locale's grouping, so 12345
                // prints as 12,345 in an English locale, beside its name.
                HighScores.Entry top = scores.entries().get(0);
                tip.add(Component.translatable("tooltip.slots.arcade_record",
                        String.format("%,d", top.score()), top.name())
                    .withStyle(ChatFormatting.GOLD));
            }
        }
    }
}
