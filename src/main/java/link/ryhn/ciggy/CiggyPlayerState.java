/*
 * Per-player smoking state shared by the plugin's tick loop and event handlers; Slot -1 means no
 * slot is watched.
 */
package link.ryhn.ciggy;

import org.bukkit.Material;

public class CiggyPlayerState {
    public Material Type;
    public int GraceTimer;
    public int LungCapacity;
    public int Cooldown;
    public int Slot = -1;
    
}
