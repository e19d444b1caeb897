package app.math

// smaller of the two values
fun min(a: Int, b: Int) = if (a > b) b else a
