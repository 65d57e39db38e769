// Stand-in for the handwriting panel's interface (an outside component that is not in this
// repository). The project's files only name the type (EditorInterface.getHand()).
package com.braberex.hand;

public interface HandInterface {
}
