# awk -v pkg=P -f r-from-txt.awk LIB/R.txt MERGED/R.txt > R.java
# R class of one library: the symbols its own R.txt names, with the values of the merged table (aapt1's R.txt).
FNR == NR { want[$2 " " $3] = 1; next }
($2 " " $3) in want {
  t = $2; if (!(t in seen)) { seen[t] = 1; types[++nt] = t }
  if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); body[t] = body[t] "    public static final int[] " $3 " = " v ";\n" }
  else body[t] = body[t] "    public static final int " $3 " = " $4 ";\n"
}
END {
  printf "package %s;\n\npublic final class R {\n", pkg
  for (i = 1; i <= nt; i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]]
  print "}"
}
