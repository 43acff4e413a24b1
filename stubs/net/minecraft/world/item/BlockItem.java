// Stand-in for Minecraft's BlockItem: an item that places its block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Always places above the clicked block, while Minecraft's BlockItem places against the
        // clicked face or into a replaceable block.
        BlockPos target = context.getClickedPos().above();
        if (!context.getLevel().getBlockState(target).isAir()) {
            return InteractionResult.FAIL;
        }
        context.getLevel().setBlockAndUpdate(target, block.defaultBlockState());
        if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
