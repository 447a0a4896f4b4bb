#!/usr/bin/env bash
# Build step (run by pom.xml at generate-sources): compiles each C stand-in stubs/native/NAME.c
# with gcc, for this machine, into target/native/libNAME.so, the folder that java.library.path
# names for the tests and the start; a stand-in that includes jpeglib.h is linked with libjpeg. $1 is the JDK home whose include/ holds the JNI headers.
set -euo pipefail
inc=$1/include
[ -f "$inc/jni.h" ] || inc=$1/../include
mkdir -p target/native
for src in stubs/native/*.c; do
  lib=target/native/lib$(basename "$src" .c).so
  if [ "$lib" -nt "$src" ] && [ "$lib" -nt stubs/native/bitmap.h ]; then
    continue
  fi
  libs=()
  if grep -q '<jpeglib.h>' "$src"; then libs=(-ljpeg); fi
  gcc -O2 -Wall -fPIC -shared -pthread -I"$inc" -I"$inc/linux" -o "$lib" "$src" "${libs[@]}"
done
