// Stand-in for DataFixerUpper's MapCodec: only a type here, nothing is serialized through it.
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
