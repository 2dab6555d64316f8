package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's sign block entity, with a front and a back text. */
public class SignBlockEntity extends BlockEntity {
   private SignText frontText;
   private SignText backText;

   public SignBlockEntity(BlockPos pos, SignText frontText, SignText backText) {
      super(pos);
      this.frontText = frontText;
      this.backText = backText;
   }

   public SignText getText(boolean front) {
      return front ? frontText : backText;
   }

   public SignText getFrontText() {
      return frontText;
   }

   public SignText getBackText() {
      return backText;
   }
}
