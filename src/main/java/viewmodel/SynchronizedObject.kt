package viewmodel

/** The lock type runSynchronized/synchronizedWith take: on the JVM any object is a monitor. */
internal typealias SynchronizedObject = Any
