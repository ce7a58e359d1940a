// Stand-in for DataFixerUpper's Type: only a parameter type (BlockEntityType.Builder.build(null)).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
