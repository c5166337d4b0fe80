// Stand-in for net.minecraft.client.Options: the client's key bindings, camera type and view options.
package net.minecraft.client;

public class Options {
	/** keyUp */
	public final KeyMapping f_92085_ = new KeyMapping("key.forward", 87, "key.categories.movement");
	/** keyLeft */
	public final KeyMapping f_92086_ = new KeyMapping("key.left", 65, "key.categories.movement");
	/** keyDown */
	public final KeyMapping f_92087_ = new KeyMapping("key.back", 83, "key.categories.movement");
	/** keyRight */
	public final KeyMapping f_92088_ = new KeyMapping("key.right", 68, "key.categories.movement");
	/** keyJump */
	public final KeyMapping f_92089_ = new KeyMapping("key.jump", 32, "key.categories.movement");
	/** keyShift */
	public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, "key.categories.movement");
	/** keySprint */
	public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, "key.categories.movement");
	private final OptionInstance<Integer> fov = new OptionInstance<>(70);
	private CameraType cameraType = CameraType.FIRST_PERSON;

	/** fov */
	public OptionInstance<Integer> m_231837_() {
		return fov;
	}

	/** getCameraType */
	public CameraType m_92176_() {
		return cameraType;
	}

	/** setCameraType */
	public void m_92157_(CameraType type) {
		this.cameraType = type;
	}

	/** getBackgroundOpacity: text backgrounds follow the given chat opacity (the default setting). */
	public float m_92141_(float chatOpacity) {
		return chatOpacity;
	}
}
