#!/usr/bin/env bash
# Build step run by Maven (initialize phase), after the AARs and the apklib are copied into target/:
#  - unpacks each AAR's classes into the class folders, as Maven puts no AAR on a class path
#    (the libraries' into target/classes, the test libraries' into target/test-classes);
#  - runs Debian's aapt over src/main/res, src/main/assets and the libraries' res: it writes com.km.kmusic.R, the
#    libraries' own R classes, and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack_classes() { # <dir of copied AARs> <class folder>
  mkdir -p "$2"
  for archive in "$1"/*.aar "$1"/*.apklib; do
    if [ -f "$archive" ]; then rm -rf "${archive%.*}" && unzip -qo "$archive" -d "${archive%.*}"; fi
  done
  for jar in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    # exit code 11: the jar holds nothing but META-INF (support-v4 is only a group of the others)
    if [ -f "$jar" ]; then unzip -qqo "$jar" -x 'META-INF/*' -d "$2" || [ $? = 11 ]; fi
  done
}
unpack_classes "$target/libs" "$target/classes"
unpack_classes "$target/test-libs" "$target/test-classes"

args=(-S src/main/res)
packages=()
for lib in "$target"/libs/*/; do
  [ -d "$lib/res" ] && args+=(-S "$lib/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
  [ -d "$lib/res" ] && [ -n "$package" ] && packages+=("$package")
done
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -A src/main/assets \
  "${args[@]}" -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/kmusic.ap_"
