package app.files

import java.io.File

// text after the last dot of the file name, empty if the name has no dot
val File.extension: String
    get() = name.substringAfterLast('.', "")
