#!/usr/bin/env bash
# Packages src/main/res with aapt, every resource pinned to the id that the committed R.java gives it.
# Fails when aapt's own R gives any resource another id. Arg 1: the local Maven repository.
set -euo pipefail
R=src/main/java/com/altetra/R.java
T=target
rm -rf "$T/res-ids" "$T/aapt-r" && mkdir -p "$T/res-ids/values" "$T/aapt-r"
# "type name id" for every entry of R.java
awk '/static final class/ { t = $5 } /static final int/ { split($5, a, "[=;]"); print t, a[1], a[2] }' "$R" > "$T/r-entries.txt"
exists() {  # type name: does src/main/res hold it?
  case "$1" in
    layout|drawable|anim|menu|xml|raw) compgen -G "src/main/res/$1*/$2.*" > /dev/null ;;
    string|color|style|dimen|array|plurals|attr) grep -qs "name=\"$2\"" src/main/res/values*/*.xml ;;
    *) return 0 ;;
  esac
}
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  while read -r t n id; do
    case "$t" in
      layout|drawable|anim|menu|xml|raw|string|color|style|dimen|array|plurals|attr) ;;
      *) echo "  <item type=\"$t\" name=\"$n\"/>" ;;
    esac
    exists "$t" "$n" && echo "  <public type=\"$t\" name=\"$n\" id=\"$id\"/>"
  done < "$T/r-entries.txt"
  echo '</resources>'
} > "$T/res-ids/values/public.xml"
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -S "$T/res-ids" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" -J "$T/aapt-r"
awk '/static final class/ { t = $5 } /static final int/ { split($5, a, "[=;]"); print t, a[1], a[2] }' \
  $(find "$T/aapt-r" -name R.java) | sort > "$T/aapt-entries.txt"
bad=$(sort "$T/r-entries.txt" | comm -13 - "$T/aapt-entries.txt")
if [ -n "$bad" ]; then echo "aapt's R disagrees with R.java:"; echo "$bad"; exit 1; fi
mkdir -p "$T/monitor"
unzip -o -q "$1/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar -d "$T/monitor"
