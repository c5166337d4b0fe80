// Stand-in for net.minecraft.client.CameraType: first or third person view.
package net.minecraft.client;

public enum CameraType {
	FIRST_PERSON, THIRD_PERSON_BACK
}
