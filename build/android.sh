#!/usr/bin/env bash
# Build step (run by pom.xml at generate-sources): unpacks the AARs that Maven copied to target/aar
# onto the class paths, then runs aapt over src/main/res and the AARs' resources, giving R classes
# for every package the code imports and target/resources.ap_ for Robolectric.
set -euo pipefail
fw=$1
t=target
mkdir -p "$t/tmp" "$t/native" "$t/aar-x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

explode() { # scope, output class folder
  local scope=$1 out=$2 aar rel dir
  [ -d "$t/aar/$scope" ] || return 0
  while read -r aar; do
    rel=${aar#"$t/aar/$scope/"}
    [ "$scope" = test ] && [ -f "$t/aar/main/$rel" ] && continue
    dir=$t/aar-x/$scope/${rel%.aar}
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
      done
      touch "$dir/.done"
    fi
  done < <(find "$t/aar/$scope" -name '*.aar' | sort)
}
explode main "$t/classes"
explode test "$t/test-classes"

args=(-S src/main/res)
pkgs=(com.meizu.media.common android.support.v4 android.support.design)
while read -r dir; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < <(find "$t/aar-x/main" -name .done -printf '%h\n' | sort)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" "${args[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
