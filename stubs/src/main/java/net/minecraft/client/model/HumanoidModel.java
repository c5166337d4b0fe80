// Stand-in for net.minecraft.client.model.HumanoidModel: the biped model with head, hat and arm poses.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
	/** head */
	public final ModelPart f_102808_ = new ModelPart();
	/** hat */
	public final ModelPart f_102809_ = new ModelPart();
	/** leftArmPose */
	public ArmPose f_102815_ = ArmPose.EMPTY;
	/** rightArmPose */
	public ArmPose f_102816_ = ArmPose.EMPTY;

	public HumanoidModel(ModelPart root) {
	}

	public enum ArmPose { EMPTY, ITEM, BOW_AND_ARROW, CROSSBOW_HOLD }
}
