<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- volume-list-info: vol=<name>,<state>[,<owning vfiler>] -->
<xsl:template match="/">
<xsl:for-each select="results/volumes/volume-info">
<xsl:text>vol=</xsl:text><xsl:value-of select="name"/>,<xsl:value-of select="state"/>
<xsl:if test="owning-vfiler != ''">,<xsl:value-of select="owning-vfiler"/></xsl:if>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
