#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR in target/aar, puts its classes into target/classes,
# and makes R (target/r) and the resource apk (target/resources.ap_) with Debian's aapt from the app's and the AARs' res.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x r && mkdir -p aar-x r classes
res=() packages=()
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  mkdir -p "$dir" && (cd "$dir" && jar xf "../../$aar")
  [ -f "$dir/classes.jar" ] && (cd classes && jar xf "../$dir/classes.jar")
  [ -f "$dir/res/values/values.xml" ] || continue
  # aapt 1 knows neither <id name=...> nor a format on a redeclared android: attr
  sed -i -E 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' "$dir/res/values/values.xml"
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
