// Stand-in for the outside drawing-data type that a_2.draw takes; only the type is used.
package j2;

public class u_2 {
}
