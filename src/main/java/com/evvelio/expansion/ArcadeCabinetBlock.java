/*
 * Defines a two-block-tall cabinet whose lower and upper halves are the same block, told apart by
 * HALF, with FACING taken from the placer. Placement checks the space above, and setPlacedBy then
 * fills it with the upper half. updateShape and playerWillDestroy keep the pair together by
 * removing one half when its partner is gone or mismatched. Only the lower half carries an
 * ArcadeCabinetEntity, and a use on either half opens a session through ArcadeSessions at the
 * position master returns. On the client, a ticker hands the cabinet's entity to
 * MachineAudioBridge.observe every tick.
 */
package com.evvelio.expansion;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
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
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Two-block arcade cabinet; either half opens the session at the lower (master) half. */
public class ArcadeCabinetBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    /**
     * Game id given at construction; it is passed to ArcadeSessions.open and copied into the
     * codec.
     */
    public final String game;

    public ArcadeCabinetBlock(String id, BlockBehaviour.Properties properties) {
        super(properties);
        this.game = id;
        // Default is the lower half facing north; getStateForPlacement overrides FACING, and
        // setPlacedBy sets HALF to UPPER for the top block.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() {
        // The properties-only codec cannot carry the game id, so it reuses this instance's value.
        return simpleCodec(properties -> new ArcadeCabinetBlock(game, properties));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF);
    }

    /**
     * Maps either half to the lower one that holds the entity: an upper half at y=65 gives y=64,
     * and a lower half returns its own position.
     */
    public static BlockPos master(BlockPos pos, BlockState state) {
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        // Returning null cancels placement when the top half would reach the build limit, leave
        // the world border, or land on a block that cannot be replaced. For example, a click at
        // y=319 with a max build height of 320 gives 320 < 320, which is false, so the result is
        // null. FACING is the opposite of the player's view, so the front faces the placer.
        return pos.getY() + 1 < context.getLevel().getMaxBuildHeight()
                && context.getLevel().getWorldBorder().isWithinBounds(pos.above())
                && context.getLevel().getBlockState(pos.above()).canBeReplaced(context)
                ? defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite())
                : null;
    }

    /**
     * The upper half copies the placed state, including FACING, and changes only HALF.
     */
    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // UPDATE_ALL updates neighbours and sends the change to clients.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    /**
     * The block's own model is not drawn.
     */
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }

    @Override protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the matching rotation, so only FACING changes.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        boolean upper = state.getValue(HALF) == DoubleBlockHalf.UPPER;
        // The upper half watches the block below and the lower half watches the block above. A
        // half turns to air when that neighbour is not this block or is the same half. Example:
        // after the top at y=65 is removed, the lower half at y=64 sees a non-cabinet above and
        // becomes air.
        if (direction == (upper ? Direction.DOWN : Direction.UP)
                && (!neighbor.is(this) || neighbor.getValue(HALF) == state.getValue(HALF))) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking the upper half on the server also destroys the lower half. Drops are suppressed
        // for creative players. Breaking the lower half needs no code here, because updateShape
        // then removes the top.
        if (!level.isClientSide && state.getValue(HALF) == DoubleBlockHalf.UPPER && level.getBlockState(pos.below()).is(this)) {
            level.destroyBlock(pos.below(), !player.isCreative(), player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The upper half gets no entity, so all cabinet state lives at the master position.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new ArcadeCabinetEntity(pos, state) : null;
    }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticking happens only on the client and only for the arcade entity type; the server gets
        // no ticker.
        return level.isClientSide && type == Expansion.ARCADE_ENTITY.get()
                ? (lvl, pos, s, be) -> MachineAudioBridge.observe.accept(be) : null;
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // Only the server opens a session. On the client, sidedSuccess still reports success so
        // the hand swings.
        if (player instanceof ServerPlayer sp) ArcadeSessions.open(sp, game, master(pos, state));
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
