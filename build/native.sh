#!/usr/bin/env bash
# Builds the native replacements of stubs/native with gcc against the JDK's JNI headers:
# libSwiftJava.so (the SwiftJava runtime) and libOUTboundLib.so (the Swift core), into $1.
# $2 is the version the core reports. Run by the build (pom.xml, antrun "native-stand-ins").
set -euo pipefail
out=$1
version=${2:-dev}
src="$(cd "$(dirname "$0")/../stubs/native" && pwd)"
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
mkdir -p "$out"
flags=(-shared -fPIC -O2 -Wall -Werror -I"$jdk/include" -I"$jdk/include/linux")
gcc "${flags[@]}" -Wl,-soname,libSwiftJava.so -o "$out/libSwiftJava.so" "$src/SwiftJava.c"
# libOUTboundLib needs libSwiftJava; it is found beside it ($ORIGIN) or as the one already loaded.
gcc "${flags[@]}" -DOUTBOUND_VERSION="\"$version\"" -Wl,-soname,libOUTboundLib.so \
  -o "$out/libOUTboundLib.so" "$src/OUTboundLib.c" -L"$out" -lSwiftJava -Wl,-rpath,'$ORIGIN'
