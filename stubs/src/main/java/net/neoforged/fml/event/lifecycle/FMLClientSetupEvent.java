// Stand-in for FML's FMLClientSetupEvent: posted on the mod bus once the client is being set up.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
