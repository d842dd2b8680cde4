<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- volume-list-info volume=V: type=pre writes R: and a: lines, type=post the r: lines -->
<xsl:param name="system"/>
<xsl:param name="isRootVolume"/>
<xsl:param name="type"/>
<xsl:template match="/">
<xsl:for-each select="results/volumes/volume-info">
<xsl:if test="$type = 'pre'">R:naVolume#<xsl:value-of select="$system"/>^<xsl:value-of select="name"/>
a:name=<xsl:value-of select="name"/>
a:uuid=<xsl:value-of select="uuid"/>
a:type=<xsl:value-of select="type"/>
a:state=<xsl:value-of select="state"/>
a:sizeTotal=<xsl:value-of select="size-total"/>
a:sizeUsed=<xsl:value-of select="size-used"/>
a:sizeAvailable=<xsl:value-of select="size-available"/>
a:filesTotal=<xsl:value-of select="files-total"/>
a:filesUsed=<xsl:value-of select="files-used"/>
a:snapshotPercentReserved=<xsl:value-of select="snapshot-percent-reserved"/>
a:isRootVolume=<xsl:value-of select="$isRootVolume"/><xsl:text>&#10;</xsl:text></xsl:if>
<xsl:if test="$type = 'post'">r:naSystem#<xsl:value-of select="$system"/>
r:naAggregate#<xsl:value-of select="$system"/>^<xsl:value-of select="containing-aggregate"/>
r:naVFiler#<xsl:value-of select="$system"/>^<xsl:value-of select="owning-vfiler"/><xsl:text>&#10;</xsl:text></xsl:if>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
